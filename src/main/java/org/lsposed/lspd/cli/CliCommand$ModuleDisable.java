/*
 * Leaf action that takes one package name and a mandatory --user ID. Leaving out either makes
 * picocli throw a parameter error before any request line is printed.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;
import picocli.CommandLine.Command;

@Command(name = "disable", description = "Disable an Xposed module for one user.")
public final class CliCommand$ModuleDisable implements CliCommand$Action {
    @Parameters(index = "0", paramLabel = "PACKAGE")
    public String packageName;

    @Option(names = "--user", paramLabel = "ID", required = true)
    public int userId;
}
