/*
 * Used by required exclusive groups, so exactly one of the two options is given.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Option;

public final class CliCommand$UserSelection {
    @Option(names = "--user", paramLabel = "ID")
    public Integer userId;

    @Option(names = "--all-users")
    public boolean allUsers;
}
