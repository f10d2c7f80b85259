/*
 * Leaf action that lists one module's scope. The module positional is required, and a null userId
 * means --user was left out.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;
import picocli.CommandLine.Command;

@Command(name = "list", description = "List a module's scope.")
public final class CliCommand$ScopeList implements CliCommand$Action {
    @Parameters(index = "0", paramLabel = "MODULE")
    public String modulePackageName;

    @Option(names = "--user", paramLabel = "ID",
            description = "Limit results to one Android user.")
    public Integer userId;
}
