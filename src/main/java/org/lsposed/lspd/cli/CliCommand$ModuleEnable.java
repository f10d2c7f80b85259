/*
 * Mirrors module disable: one required package positional and a required --user ID, both checked
 * by picocli while parsing, before main prints anything.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;
import picocli.CommandLine.Command;

@Command(name = "enable", description = "Enable an Xposed module for one user.")
public final class CliCommand$ModuleEnable implements CliCommand$Action {
    @Parameters(index = "0", paramLabel = "PACKAGE")
    public String packageName;

    @Option(names = "--user", paramLabel = "ID", required = true)
    public int userId;
}
