/*
 * Leaf action with no arguments; the parsed command path alone selects the request.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Command;

@Command(name = "disable", description = "Disable hook debugging.")
public final class CliCommand$HookDebugDisable implements CliCommand$Action {
}
