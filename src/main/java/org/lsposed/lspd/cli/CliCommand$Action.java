/*
 * Marker for command classes that are runnable leaf commands rather than groups.
 */
package org.lsposed.lspd.cli;

public interface CliCommand$Action {
}
