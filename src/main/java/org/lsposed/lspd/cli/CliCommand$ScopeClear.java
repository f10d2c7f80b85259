/*
 * Leaf action that takes a module package plus exactly one of --user ID or --all-users, enforced
 * by the required exclusive group.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.ArgGroup;
import picocli.CommandLine.Parameters;
import picocli.CommandLine.Command;

@Command(name = "clear", description = "Clear a module's scope.")
public final class CliCommand$ScopeClear implements CliCommand$Action {
    @Parameters(index = "0", paramLabel = "MODULE")
    public String modulePackageName;

    @ArgGroup(multiplicity = "1")
    public CliCommand$UserSelection selection;
}
