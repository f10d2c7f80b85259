/*
 * Option pair used as an exclusive group, so --enabled and --disabled cannot be given together.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Option;

public final class CliCommand$ModuleFilter {
    @Option(names = "--enabled", description = "Show only enabled modules.")
    public boolean enabled;

    @Option(names = "--disabled", description = "Show only disabled modules.")
    public boolean disabled;
}
