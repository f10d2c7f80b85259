/*
 * Groups the five scope subcommands. None of them is public, so the whole scope branch exists only
 * when parsing in developer mode.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Command;

@Command(name = "scope",
        description = "Inspect or change Xposed module scopes.",
        subcommands = {
                CliCommand$ScopeList.class,
                CliCommand$ScopeAdd.class,
                CliCommand$ScopeRemove.class,
                CliCommand$ScopeSet.class,
                CliCommand$ScopeClear.class
        })
public final class CliCommand$Scope {
}
