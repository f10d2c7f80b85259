/*
 * Leaf action that needs a package name. Unlike enable and disable, --user is optional here, so
 * userId stays null when it is left out.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;
import picocli.CommandLine.Command;

@Command(name = "show", description = "Show details for an Xposed module.")
public final class CliCommand$ModuleShow implements CliCommand$Action {
    @Parameters(index = "0", paramLabel = "PACKAGE")
    public String packageName;

    @Option(names = "--user", paramLabel = "ID",
            description = "Show state for one Android user.")
    public Integer userId;
}
