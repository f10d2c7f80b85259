/*
 * Stand-in for the class that holds the project's hidden strings. Their table is not in the
 * sources, and they are not to be decoded, so this stand-in decodes nothing: each id gives its own
 * decimal text as a placeholder that is distinct per id and the same from run to run.
 */
package unnamed;

public final class StringDecoder {
    public static final String[] strings = {};

    public static String decode(long id, String[] strings) {
        return Long.toString(id);
    }
}
