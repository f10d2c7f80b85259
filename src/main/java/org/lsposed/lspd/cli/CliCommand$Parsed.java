/*
 * Holds one parse outcome: the root object, the full parse result, and the CommandLine and user
 * object of the innermost matched command. Its methods use that information to decide between
 * help, an error and a request line.
 */
package org.lsposed.lspd.cli;

import picocli.CommandLine.ParseResult;
import unnamed.StringDecoder;
import picocli.CommandLine;

public record CliCommand$Parsed(CliCommand root, ParseResult parseResult, CommandLine commandLine, Object command) {
    public boolean helpRequested() {
        // Checks every level from the root down, because -h or -V may follow any subcommand.
        for (var result = parseResult; result != null; result = result.subcommand()) {
            if (result.isUsageHelpRequested() || result.isVersionHelpRequested()) {
                return true;
            }
        }
        return false;
    }

    public boolean isDeveloper() {
        return !(command instanceof CliCommand$Public);
    }

    public boolean isNotAction() {
        return !(command instanceof CliCommand$Action);
    }

    public String missingSubcommandMessage() {
        // Each group object picks its own message. The root object, reached when no subcommand was
        // given, falls through to the default.
        return switch (command) {
            case CliCommand$Module ignored -> StringDecoder.decode(-2370821946373L, StringDecoder.strings);
            case CliCommand$Scope ignored -> StringDecoder.decode(-2482491096069L, StringDecoder.strings);
            case CliCommand$HookDebug ignored -> StringDecoder.decode(-2589865278469L, StringDecoder.strings);
            default -> StringDecoder.decode(-2718714297349L, StringDecoder.strings);
        };
    }
}
