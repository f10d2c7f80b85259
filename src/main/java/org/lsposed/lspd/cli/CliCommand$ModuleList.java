/*
 * Leaf action whose arguments are all optional. A null userId means --user was not given, and a
 * null filter means neither filter flag was set.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.ArgGroup;
import picocli.CommandLine.Option;
import picocli.CommandLine.Command;

@Command(name = "list", description = "List installed Xposed modules.")
public final class CliCommand$ModuleList implements CliCommand$Action {
    @Option(names = "--user", paramLabel = "ID",
            description = "Limit results to one Android user.")
    public Integer userId;

    @ArgGroup
    public CliCommand$ModuleFilter filter;
}
