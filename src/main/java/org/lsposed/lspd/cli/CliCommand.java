/*
 * Defines the lspctl command tree and turns the arguments into one printed request line. main
 * calls parse, which builds a fresh tree, strips every non-public command unless developer mode is
 * on, parses, and walks down to the innermost matched command. main then prints help, a usage
 * error, or the leaf's qualified name followed by each matched value as name=value.
 */
package org.lsposed.lspd.cli;

import java.util.ArrayList;

import picocli.CommandLine.Model.CommandSpec;
import picocli.CommandLine.Option;
import picocli.CommandLine.Command;
import picocli.CommandLine.ParseResult;
import picocli.CommandLine;
import picocli.CommandLine.ScopeType;

@Command(
        name = "lspctl",
        mixinStandardHelpOptions = true,
        versionProvider = CliCommand$VersionProvider.class,
        synopsisSubcommandLabel = "COMMAND",
        scope = ScopeType.INHERIT,
        description = "Interactively debug LSPosed modules from a computer. Enable developer mode for full function.",
        subcommands = {
                CliCommand$Status.class,
                CliCommand$Stop.class,
                CliCommand$Module.class,
                CliCommand$Scope.class,
                CliCommand$HookDebug.class
        },
        footer = {
                "",
                "This CLI is intended for humans and AI agents debugging modules through ADB.",
                "It is not a stable control protocol. Everything may change without notice.",
                "Do not build apps or unattended integrations against it."
        }
)
public final class CliCommand {
    @Option(names = "--json", scope = ScopeType.INHERIT,
            description = "Print JSON for the current interactive session.")
    public boolean json;

    // Starts the CLI. Developer mode comes from -DdevelopMode=true. An action's work is done by the
    // daemon, so this prints the parsed command as one line.
    public static void main(String[] arguments) {
        CliCommand$Parsed parsed;
        try {
            // Boolean.getBoolean reads a system property, so an unset property or any value other
            // than true means non-developer parsing.
            parsed = parse(arguments, Boolean.getBoolean("developMode"));
        } catch (CommandLine.ParameterException e) {
            // Usage is printed for the command where parsing failed, and then the process exits
            // with picocli's usage code.
            System.err.println(e.getMessage());
            e.getCommandLine().usage(System.err);
            System.exit(CommandLine.ExitCode.USAGE);
            return;
        }
        if (parsed.helpRequested()) {
            CommandLine.printHelpIfRequested(parsed.parseResult());
            return;
        }
        // A group, or the bare root, parsed without a subcommand is not an action. System.exit
        // does not return, so no request line follows.
        if (parsed.isNotAction()) {
            System.err.println(parsed.missingSubcommandMessage());
            parsed.commandLine().usage(System.err);
            System.exit(CommandLine.ExitCode.USAGE);
        }
        // Example: "module enable org.sample.mod --user 0" prints "lspctl module enable
        // PACKAGE=org.sample.mod --user=0".
        var line = new StringBuilder(parsed.commandLine().getCommandSpec().qualifiedName());
        var leaf = parsed.commandLine().getParseResult();
        for (var parameter : leaf.matchedPositionals()) {
            line.append(' ').append(parameter.paramLabel()).append('=').append((Object) parameter.getValue());
        }
        for (var option : leaf.matchedOptions()) {
            line.append(' ').append(option.longestName()).append('=').append((Object) option.getValue());
        }
        System.out.println(line);
    }

    public static CliCommand$Parsed parse(String[] arguments, boolean isDevelopMode) {
        var root = new CliCommand();
        var commandLine = new CommandLine(root);
        // Pruning happens before parsing, so a stripped command is rejected as an unmatched
        // argument instead of being run.
        if (!isDevelopMode) {
            removeDeveloperCommands(commandLine);
        }
        // Keeps arguments that start with @ as literal text instead of reading further arguments
        // from a file.
        commandLine.setExpandAtFiles(false);
        // Throws ParameterException for unknown, missing or conflicting arguments, which main
        // reports.
        ParseResult parseResult = commandLine.parseArgs(arguments);
        // Walk down to the innermost parsed subcommand.
        ParseResult leaf = parseResult;
        while (leaf.subcommand() != null) {
            leaf = leaf.subcommand();
        }
        CommandSpec spec = leaf.commandSpec();
        return new CliCommand$Parsed(root, parseResult, spec.commandLine(), spec.userObject());
    }

    private static void removeDeveloperCommands(CommandLine commandLine) {
        var spec = commandLine.getCommandSpec();
        // Iterates over a copy because removeSubcommand changes the map being walked, and prunes
        // children first. Outside developer mode only status and stop remain, since module, scope
        // and hook-debug are not public.
        for (CommandLine subcommand : new ArrayList<>(spec.subcommands().values())) {
            removeDeveloperCommands(subcommand);
            if (!(subcommand.getCommandSpec().userObject() instanceof CliCommand$Public)) {
                // Drop the subcommand under its key, its own name and all of its aliases.
                spec.removeSubcommand(subcommand.getCommandSpec().name());
            }
        }
    }
}
