/*
 * Mixin fields shared by the scope add, remove and set commands.
 */
package org.lsposed.lspd.cli;

import java.util.ArrayList;
import java.util.List;

import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;

public final class CliCommand$ScopeTargets {
    @Parameters(index = "0", paramLabel = "MODULE")
    public String modulePackageName;

    @Option(names = "--user", paramLabel = "ID", required = true)
    public int userId;

    /**
     * Arity 1..* makes at least one target after MODULE mandatory. For example, "M --user 0 a b"
     * gives targets [a, b].
     */
    @Parameters(index = "1..*", arity = "1..*", paramLabel = "TARGET")
    public List<String> targets = new ArrayList<>();
}
