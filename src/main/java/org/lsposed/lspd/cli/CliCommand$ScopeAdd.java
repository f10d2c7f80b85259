/*
 * Leaf action whose module, user and targets all come from the shared scope-target mixin.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Command;
import picocli.CommandLine.Mixin;

@Command(name = "add", description = "Add packages to a module's scope.")
public final class CliCommand$ScopeAdd implements CliCommand$Action {
    @Mixin
    public CliCommand$ScopeTargets options = new CliCommand$ScopeTargets();
}
