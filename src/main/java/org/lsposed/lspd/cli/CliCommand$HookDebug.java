/*
 * Groups the enable, disable and dump subcommands under hook-debug. It implements no marker
 * interface, so parsing it alone counts as a missing subcommand.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Command;

@Command(name = "hook-debug",
        description = "Inspect, configure, or dump hook debugging information.",
        subcommands = {
                CliCommand$HookDebugEnable.class,
                CliCommand$HookDebugDisable.class,
                CliCommand$HookDebugDump.class
        })
public final class CliCommand$HookDebug {
}
