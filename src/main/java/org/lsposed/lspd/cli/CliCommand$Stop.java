/*
 * Public leaf action with no arguments that stays available without developer mode.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Command;

@Command(name = "stop", description = "Stop the LSPosed daemon.")
public final class CliCommand$Stop implements CliCommand$Public {
}
