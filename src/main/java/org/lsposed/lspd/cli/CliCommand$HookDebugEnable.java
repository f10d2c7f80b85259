/*
 * Leaf action with no arguments, selected only by the hook-debug enable path.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Command;

@Command(name = "enable", description = "Enable hook debugging.")
public final class CliCommand$HookDebugEnable implements CliCommand$Action {
}
