/*
 * Leaf action that replaces a scope. Its module, required user and target list come from the
 * mixin.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.Command;
import picocli.CommandLine.Mixin;

@Command(name = "set", description = "Replace a module's scope for one user.")
public final class CliCommand$ScopeSet implements CliCommand$Action {
    @Mixin
    public CliCommand$ScopeTargets options = new CliCommand$ScopeTargets();
}
