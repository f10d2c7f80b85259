/*
 * Leaf action that shares the scope-target mixin with add and set, so all three accept the same
 * arguments.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Command;
import picocli.CommandLine.Mixin;

@Command(name = "remove", description = "Remove packages from a module's scope.")
public final class CliCommand$ScopeRemove implements CliCommand$Action {
    @Mixin
    public CliCommand$ScopeTargets options = new CliCommand$ScopeTargets();
}
