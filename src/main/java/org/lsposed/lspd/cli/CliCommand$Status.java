/*
 * Public leaf action with no arguments, available even without developer mode.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Command;

@Command(name = "status", description = "Show LSPosed daemon status.")
public final class CliCommand$Status implements CliCommand$Public {
}
