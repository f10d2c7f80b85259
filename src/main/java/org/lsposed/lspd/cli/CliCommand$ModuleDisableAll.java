/*
 * Leaf action whose argument group has multiplicity 1, so it needs exactly one user choice: a
 * --user ID or --all-users.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.ArgGroup;
import picocli.CommandLine.Command;

@Command(name = "disable-all", description = "Disable all Xposed modules for one or all users.")
public final class CliCommand$ModuleDisableAll implements CliCommand$Action {
    @ArgGroup(multiplicity = "1")
    public CliCommand$UserSelection selection;
}
