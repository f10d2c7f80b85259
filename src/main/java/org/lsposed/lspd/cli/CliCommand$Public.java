/*
 * Marks leaf actions that stay in the command tree even outside developer mode.
 */
package org.lsposed.lspd.cli;

public interface CliCommand$Public extends CliCommand$Action {
}
