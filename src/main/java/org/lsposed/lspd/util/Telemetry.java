/*
 * Exposes one native routine that returns request bytes for an endpoint and type.
 */
package org.lsposed.lspd.util;

/** @noinspection unused*/
public final class Telemetry {

    /**
     * Calling this before its native library is loaded throws UnsatisfiedLinkError.
     */
    private static native byte[] buildRequest(String endPoint, int type);

}
