/*
 * Supplies the single version line that picocli prints for -V or --version, taken from
 * StringDecoder.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.IVersionProvider;
import unnamed.StringDecoder;

public final class CliCommand$VersionProvider implements IVersionProvider {
    @Override
    public String[] getVersion() {
        return new String[]{StringDecoder.decode(-11579231828997L, StringDecoder.strings)};
    }
}
