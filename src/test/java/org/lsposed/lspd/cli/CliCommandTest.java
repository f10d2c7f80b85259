/*
 * Tests the CliCommand parser. parse(arguments, developerFlag) returns a parsed result whose
 * command() is the leaf command object with its bound fields, along with flags for help, developer
 * mode and a missing subcommand. Developer mode widens the set of accepted commands, and invalid
 * argument combinations throw picocli's ParameterException. The last test swaps System.out to
 * capture what main prints, then restores it.
 */
package org.lsposed.lspd.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import picocli.CommandLine.ParameterException;
import unnamed.StringDecoder;

class CliCommandTest {
    /**
     * Passes true so the developer-only command groups are reachable as well as the public ones.
     */
    private static CliCommand$Parsed developer(String... arguments) {
        return CliCommand.parse(arguments, true);
    }

    @Test
    void developerModeParsesToTheLeafWithItsValues() {
        var enable = assertInstanceOf(CliCommand$ModuleEnable.class,
                developer("module", "enable", "com.example.mod", "--user", "0").command());
        assertEquals("com.example.mod", enable.packageName);
        assertEquals(0, enable.userId);

        var add = assertInstanceOf(CliCommand$ScopeAdd.class,
                developer("scope", "add", "com.example.mod", "a", "b", "--user", "10").command());
        assertEquals("com.example.mod", add.options.modulePackageName);
        assertEquals(List.of("a", "b"), add.options.targets);
        assertEquals(10, add.options.userId);

        var list = assertInstanceOf(CliCommand$ModuleList.class,
                developer("module", "list", "--user", "0", "--enabled").command());
        assertEquals(0, list.userId);
        assertTrue(list.filter.enabled);
        assertFalse(list.filter.disabled);
    }

    @Test
    void onlyPublicCommandsParseOutsideDeveloperMode() {
        var status = CliCommand.parse(new String[]{"status"}, false);
        assertInstanceOf(CliCommand$Status.class, status.command());
        assertFalse(status.isDeveloper());
        // The module and hook-debug groups exist only in developer mode, so outside it parsing
        // throws instead of returning a result.
        assertThrows(ParameterException.class, () -> CliCommand.parse(new String[]{"module", "list"}, false));
        assertThrows(ParameterException.class, () -> CliCommand.parse(new String[]{"hook-debug", "dump"}, false));

        var dump = developer("hook-debug", "dump");
        assertInstanceOf(CliCommand$HookDebugDump.class, dump.command());
        assertTrue(dump.isDeveloper());
    }

    @Test
    void helpVersionAndJson() {
        // Both --help on a leaf and --version at the root count as help requests.
        assertTrue(developer("module", "enable", "--help").helpRequested());
        assertTrue(developer("--version").helpRequested());
        assertFalse(developer("status").helpRequested());
        assertTrue(developer("status", "--json").root().json);
    }

    @Test
    void groupsWithoutALeafGiveTheirOwnMessage() {
        var module = developer("module");
        assertTrue(module.isNotAction());
        assertEquals(StringDecoder.decode(-2370821946373L, StringDecoder.strings), module.missingSubcommandMessage());
        assertNotEquals(module.missingSubcommandMessage(), developer("scope").missingSubcommandMessage());
        var root = developer();
        assertTrue(root.isNotAction());
        assertEquals(StringDecoder.decode(-2718714297349L, StringDecoder.strings), root.missingSubcommandMessage());
    }

    @Test
    void missingOrClashingArgumentsAreRejected(@TempDir Path directory) throws Exception {
        // Enabling a module without --user fails; disable-all needs exactly one of --user or
        // --all-users; scope add with no targets fails.
        assertThrows(ParameterException.class, () -> developer("module", "enable", "x"));
        assertThrows(ParameterException.class, () -> developer("module", "disable-all"));
        assertThrows(ParameterException.class, () -> developer("module", "disable-all", "--user", "0", "--all-users"));
        assertThrows(ParameterException.class, () -> developer("scope", "add", "mod", "--user", "1"));
        assertThrows(ParameterException.class, () -> developer("module", "list", "--enabled", "--disabled"));

        Path file = Files.writeString(directory.resolve("arguments"), "status");
        // Expanding arguments from an @file is refused, even though the file holds the valid
        // command status.
        assertThrows(ParameterException.class, () -> developer("@" + file));
    }

    @Test
    void mainPrintsAPublicCommandWithItsOptions() {
        var out = new ByteArrayOutputStream();
        var standardOut = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            CliCommand.main(new String[]{"status", "--json"});
        } finally {
            System.setOut(standardOut);
        }
        // main prints the program name, the command and each option as name=value, so the boolean
        // json flag appears as --json=true.
        assertEquals("lspctl status --json=true", out.toString().strip());
    }
}
