/*
 * Groups the five module subcommands. Neither this group nor any of its children implements the
 * public marker, so the whole module branch is removed outside developer mode.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Command;

@Command(name = "module",
        description = "Inspect or change Xposed modules.",
        subcommands = {
                CliCommand$ModuleList.class,
                CliCommand$ModuleShow.class,
                CliCommand$ModuleEnable.class,
                CliCommand$ModuleDisable.class,
                CliCommand$ModuleDisableAll.class
        })
public final class CliCommand$Module {
}
