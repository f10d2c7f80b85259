package org.lsposed.lspd.cli;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Stack;
import java.util.TreeSet;

import unnamed.Ansi;
import unnamed.CommandSpec;
import unnamed.Interpreter;
import unnamed.Option;
import unnamed.Command;
import unnamed.Tracer;
import unnamed.ParseResult;
import unnamed.CommandLine;
import unnamed.ScopeType;
import unnamed.b5;
import unnamed.h0;
import unnamed.j5;
import unnamed.u3;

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

    // Parses arguments into the root object and the innermost subcommand. When isDevelopMode is
    // false, commands not marked Public are pruned before parsing, so they cannot be matched.
    public static CliCommand$Parsed parse(String[] arguments, boolean isDevelopMode) {
        var root = new CliCommand();
        var commandLine = new CommandLine(root);
        if (!isDevelopMode) {
            // Pruning must happen before the interpreter is set up and before any argument is
            // consumed.
            removeDeveloperCommands(commandLine);
        }
        commandLine.commandSpec.parser.a = false;
        commandLine.q();
        Interpreter interpreter = commandLine.interpreter;
        b5.l(arguments, "argument array");
        Tracer tracer = CommandLine.s();
        if (tracer.isInfo()) {
            h0.b(3, tracer, "Picocli version: %s",
                    "4.7.7, JVM: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + " "
                    + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version") + "), OS: "
                    + System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
                    + System.getProperty("os.arch"));
        }
        if (tracer.isInfo()) {
            h0.b(3, tracer, "Parsing %d command line args %s", arguments.length, Arrays.toString(arguments));
        }
        if (tracer.isDebug()) {
            h0.b(4, tracer, "Parser configuration: optionsCaseInsensitive=%s, subcommandsCaseInsensitive=%s, %s",
                    Boolean.FALSE, Boolean.FALSE, interpreter.n());
        }
        if (tracer.isDebug()) {
            h0.b(4, tracer,
                    "(ANSI is %s by default: systemproperty[picocli.ansi]=%s, isatty=%s, TERM=%s, OSTYPE=%s, isWindows=%s, JansiConsoleInstalled=%s, ANSICON=%s, ConEmuANSI=%s, NO_COLOR=%s, CLICOLOR=%s, CLICOLOR_FORCE=%s)",
                    Ansi.AUTO.enabled() ? "enabled" : "disabled", System.getProperty("picocli.ansi"), Ansi.isTTY(),
                    System.getenv("TERM"), System.getenv("OSTYPE"), Ansi.isWindows(), Ansi.isJansiConsoleInstalled(),
                    System.getenv("ANSICON"), System.getenv("ConEmuANSI"), System.getenv("NO_COLOR"),
                    System.getenv("CLICOLOR"), System.getenv("CLICOLOR_FORCE"));
        }
        // Each raw argument is expanded first; the expansion can yield zero or several tokens per
        // input.
        List<String> expanded = new ArrayList<>();
        for (String argument : arguments) {
            interpreter.a(argument, expanded, new LinkedHashSet<>());
        }
        Stack<String> stack = new Stack<>();
        // The stack pops from its end, so reversing first makes the first argument the first one
        // popped.
        Collections.reverse(expanded);
        stack.addAll(expanded);
        interpreter.D(new ArrayList<>(), stack, arguments, new ArrayList<>(), new HashSet<>(), new LinkedHashSet<>());
        j5 builder = interpreter.parseResultBuilder;
        ParseResult parseResult = builder == null ? null : new ParseResult(builder);
        // Walk down to the innermost parsed subcommand.
        ParseResult leaf = parseResult;
        // This assumes a parse result exists. If the builder is null, leaf is null and this call
        // throws.
        while (leaf.subcommand() != null) {
            leaf = leaf.subcommand();
        }
        CommandSpec spec = leaf.commandSpec;
        // The last value is the user object of the innermost command, such as a ModuleEnable
        // instance, or a group like Module when no leaf was given.
        return new CliCommand$Parsed(root, parseResult, spec.commandLine, spec.userObject.a());
    }

    // Recursively removes every subcommand whose user object is not Public, depth first. A group
    // survives only if it implements Public itself.
    private static void removeDeveloperCommands(CommandLine commandLine) {
        var spec = commandLine.commandSpec;
        Collection<?> values = new u3(spec.commands).a.values();
        // The values are copied because entries are removed from the same map inside the loop.
        for (Object entry : new ArrayList<Object>(values)) {
            var subcommand = (CommandLine) entry;
            // Recursing before the check prunes the children of each subcommand as well as the
            // subcommand itself.
            removeDeveloperCommands(subcommand);
            if (!(subcommand.commandSpec.userObject.a() instanceof CliCommand$Public)) {
                String name = subcommand.commandSpec.name();
                u3 commands = spec.commands;
                TreeSet<String> removedNames = new TreeSet<>();
                // Drop the subcommand under its key, its own name and all of its aliases.
                CommandLine removed = (CommandLine) commands.a.remove(name);
                if (removed != null) {
                    removedNames.add(name);
                    // A command may be registered under a key that differs from its name, so the
                    // name and each alias are removed separately.
                    commands.remove(removed.commandSpec.name());
                    removedNames.add(removed.commandSpec.name());
                    for (String alias : removed.commandSpec.aliases()) {
                        commands.remove(alias);
                        removedNames.add(alias);
                    }
                }
                Tracer tracer = CommandLine.s();
                if (tracer.isDebug()) {
                    h0.b(4, tracer, "Removed %d subcommand entries %s for key '%s' from '%s'",
                            removedNames.size(), removedNames, name, spec.qualifiedName(" "));
                }
            }
        }
    }
}
