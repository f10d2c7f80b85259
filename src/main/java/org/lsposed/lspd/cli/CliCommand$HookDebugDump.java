/*
 * Leaf action with no arguments, hidden outside developer mode because it does not implement the
 * public marker.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Command;

@Command(name = "dump", description = "Dump hook debugging information to standard output.")
public final class CliCommand$HookDebugDump implements CliCommand$Action {
}
