/*
 * Checks the settings file format. The tests cover parsing with a fallback to defaults and one
 * message for each bad value, and loading that creates a missing file or completes a partial one.
 * They also cover rewriting chosen keys in place, modes derived from enabled and the tier table,
 * and tier parsing with its caps.
 */
package ol1v3.sodiumdensityculling.cull;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CullConfigTest {

    @Test
    void badValuesFallBackToTheirDefaultsWithAMessage() {
        CullConfig.Parsed p = CullConfig.parse("enabled=yes\ntiers=16-8\nboundary_margin=9\nupdate_ticks=often\n"
                + "per_type=FALSE\nexcluded_entities= Cow ,minecraft:Pig,\ncolour=red\n");
        CullConfig c = p.config();
        // "yes" is not accepted as a boolean, so the default true is kept.
        assertTrue(c.enabled());
        assertEquals(CullConfig.HIGH_TIERS, c.tiers());
        assertEquals(2.0, c.boundaryMargin());
        assertEquals(2, c.updateTicks());
        // FALSE is accepted whatever its case.
        assertFalse(c.perType());
        // Entries are trimmed, lowercased and given the minecraft namespace; the empty entry after
        // the last comma is dropped.
        assertEquals(Set.of("minecraft:cow", "minecraft:pig"), c.excluded());
        // The unknown key is reported ahead of the value problems, even though it is the last line
        // of the text.
        assertEquals(List.of(
                "unknown setting 'colour' ignored",
                "enabled: 'yes' is not true or false, using the default true",
                "tiers: '16-8' is not a list of distance:max pairs (like 16:8, 32:4), using the default 16:8, 32:4, 64:2",
                "boundary_margin: 9 is outside 0 to 8, using the default 2.0",
                "update_ticks: 'often' is not a number, using the default 2"), p.problems());
        assertEquals(List.of("only_living", "keep_named", "debug"), p.missingKeys());
        // The stock text parses back to exactly DEFAULTS.
        assertEquals(CullConfig.DEFAULTS, CullConfig.parse(CullConfig.defaultFile()).config());
    }

    @Test
    void loadCreatesTheStockFileAndAppendsMissingKeys(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("config/x.properties");
        // Neither the file nor its config folder exists yet; load creates both with the stock
        // text.
        CullConfig.Parsed created = CullConfig.load(file);
        assertEquals(CullConfig.defaultFile(), Files.readString(file));
        assertEquals(CullConfig.DEFAULTS, created.config());

        Files.writeString(file, "per_type=false\n");
        CullConfig.Parsed old = CullConfig.load(file);
        assertFalse(old.config().perType());
        String text = Files.readString(file);
        // The user's line stays first; the missing keys follow a blank line and a header, each
        // with its comment and default.
        assertTrue(text.startsWith("per_type=false\n\n# Added by a newer version of the mod:\n"), text);
        assertTrue(text.contains("\n# Turn the culling on or off.\n# default: true\nenabled=true\n"), text);
        // After one completion nothing is missing, so a second load appends nothing.
        assertTrue(CullConfig.load(file).missingKeys().isEmpty());

        // A file the properties reader rejects is left as it is, not given every key again.
        Files.writeString(file, "debug=\\u00zz\n");
        assertEquals(CullConfig.DEFAULTS, CullConfig.load(file).config());
        assertEquals("debug=\\u00zz\n", Files.readString(file));
    }

    @Test
    void withValuesRewritesOnlyTheGivenKeys() {
        String text = "# c\r\ndebug = true\r\ntiers=16:8, \\\r\n  32:4\r\ndebug=true\r\n";
        // The text has CRLF endings, a spaced key, a continued tiers value and a repeated debug
        // key. Only the first debug is rewritten, and the continued tiers value collapses to one
        // line. The comment, the second debug and the CRLF endings are kept.
        assertEquals("# c\r\ndebug=false\r\ntiers=8:1\r\ndebug=true\r\n",
                CullConfig.withValues(text, Map.of("debug", "false", "tiers", "8:1")));
        // Two backslashes are one escaped backslash: the next line is a key of its own.
        assertEquals("enabled=false\nper_type=true",
                CullConfig.withValues("enabled=a\\\\\nper_type=true", Map.of("enabled", "false")));
        // A key absent from the text is appended like load's completion, after a newline, since
        // the text did not end with one.
        assertEquals("per_type=true\n\n# Log how many entities are hidden every 5 seconds.\n# default: false\ndebug=true\n",
                CullConfig.withValues("per_type=true", Map.of("debug", "true")));
    }

    @Test
    void modeFollowsEnabledAndTheTierTable() {
        CullConfig high = CullConfig.DEFAULTS;
        assertEquals(CullConfig.Mode.HIGH, high.mode());
        CullConfig off = high.withMode(CullConfig.Mode.OFF);
        assertEquals(CullConfig.Mode.OFF, off.mode());
        // Off only clears enabled; the high tiers stay.
        assertEquals(CullConfig.HIGH_TIERS, off.tiers());
        assertEquals(CullConfig.Mode.LOW, off.withMode(CullConfig.Mode.LOW).mode());
        CullConfig custom = CullConfig.parse("tiers=64:2, 16:8").config();
        // A tier table that matches no preset reads as Custom.
        assertEquals(CullConfig.Mode.CUSTOM, custom.mode());
        assertEquals(CullConfig.Mode.CUSTOM, custom.withMode(CullConfig.Mode.CUSTOM).mode());

        assertEquals(Map.of("enabled", "false"), high.changesTo(off));
        // changesTo lists only the keys that differ, each as the text it takes in the file.
        assertEquals(Map.of("tiers", "16:6, 32:2, 64:1", "boundary_margin", "2.5"),
                high.changesTo(high.withMode(CullConfig.Mode.LOW).withBoundaryMargin(2.5)));
    }

    @Test
    void tiersParseSortedAndCapTheFarthestReached() {
        CullConfig c = CullConfig.parse("tiers=64:2, 16.5:8,").config();
        // Tiers are sorted by distance, decimals are allowed and a trailing comma is ignored.
        assertEquals(List.of(new CullConfig.Tier(16.5, 8), new CullConfig.Tier(64, 2)), c.tiers());
        assertEquals("16.5:8, 64:2", CullConfig.formatTiers(c.tiers()));
        // -1 means no cap: 16 falls short of the first tier at 16.5.
        assertEquals(-1, c.capAt(16));
        // A tier applies from its own distance onward.
        assertEquals(8, c.capAt(16.5));
        assertEquals(2, c.capAt(100));
        // A negative cap or a third field makes the table invalid and gives null, while an empty
        // string is a valid empty table.
        assertNull(CullConfig.parseTiers("16:-1"));
        assertNull(CullConfig.parseTiers("16:8:2"));
        assertEquals(List.of(), CullConfig.parseTiers(""));
    }
}
