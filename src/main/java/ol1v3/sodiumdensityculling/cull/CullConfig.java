/*
 * Immutable settings record of the culling, together with its properties-file form. Configs change
 * only through with-copies, and mode and withMode map the enabled flag and the tier table onto
 * OFF, LOW, HIGH and CUSTOM. load creates or reads the file and adds entries for missing keys.
 * parse turns the text into a config through Fields, which replaces each bad value with its KEYS
 * default and records a message. For writing, toValues and changesTo yield the stored strings, and
 * withValues patches them into existing text without touching comments or other keys.
 */
package ol1v3.sodiumdensityculling.cull;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Settings of the mod. Pure data plus its file form; no client types.
 *
 * <p>The file is a {@code .properties}: reading reports keys it does not know, and saving
 * rewrites only the keys that are given.
 */
public record CullConfig(
        boolean enabled,
        List<Tier> tiers,
        boolean perType,
        boolean onlyLiving,
        boolean keepNamed,
        Set<String> excluded,
        double boundaryMargin,
        int updateTicks,
        boolean debug) {

    /** At least {@code distance} blocks between sections, draw at most {@code max}. */
    public record Tier(double distance, int max) {}

    /** The tier presets of the Mode control. */
    public static final List<Tier> HIGH_TIERS = List.of(
            new Tier(16.0, 8), new Tier(32.0, 4), new Tier(64.0, 2));
    /**
     * Uses the same distances as HIGH_TIERS with lower caps, so the two presets differ only in
     * their max values.
     */
    public static final List<Tier> LOW_TIERS = List.of(
            new Tier(16.0, 6), new Tier(32.0, 2), new Tier(64.0, 1));

    /**
     * The coarse view of the config: off, one of the presets, or {@link #CUSTOM} for a table
     * that matches neither preset.
     */
    public enum Mode {
        /**
         * CUSTOM is never stored as a key; mode derives it whenever enabled tiers match neither
         * preset list.
         */
        OFF, LOW, HIGH, CUSTOM
    }

    /** The max of the farthest tier that {@code gap} reaches, or -1 when no tier applies. */
    public int capAt(double gap) {
        // The presets and tables from parseTiers are sorted by distance, so the last tier reached
        // wins. With 16:8, 32:4, 64:2, a gap of 40 passes 16 and 32 and returns 4, and a gap of 10
        // returns -1.
        int cap = -1;
        for (Tier tier : tiers) {
            if (gap >= tier.distance()) {
                cap = tier.max();
            }
        }
        return cap;
    }

    /** A copy with culling switched on or off. */
    public CullConfig withEnabled(boolean enabled) {
        return new CullConfig(enabled, tiers, perType, onlyLiving, keepNamed, excluded, boundaryMargin, updateTicks, debug);
    }

    /** OFF while disabled, otherwise the preset the tiers match, or CUSTOM. */
    public Mode mode() {
        // A disabled config reports OFF whatever table it holds, and withMode(OFF) keeps that
        // table.
        if (!enabled) {
            return Mode.OFF;
        }
        // List equality compares the tiers element by element. A file reading 16:8, 32:4, 64:2
        // therefore matches HIGH, since 16 and 16.0 parse to the same double.
        if (tiers.equals(HIGH_TIERS)) {
            return Mode.HIGH;
        }
        if (tiers.equals(LOW_TIERS)) {
            return Mode.LOW;
        }
        return Mode.CUSTOM;
    }

    /**
     * A copy in {@code mode}. OFF switches culling off and keeps the table; a preset switches
     * culling on and installs that table; CUSTOM switches culling on and keeps the table.
     */
    public CullConfig withMode(Mode mode) {
        List<Tier> t = switch (mode) {
            // CUSTOM keeps the table, so choosing it while a preset table is installed still makes
            // mode() report that preset.
            case OFF, CUSTOM -> tiers;
            case HIGH -> HIGH_TIERS;
            case LOW -> LOW_TIERS;
        };
        return new CullConfig(mode != Mode.OFF, t, perType, onlyLiving, keepNamed, excluded, boundaryMargin, updateTicks, debug);
    }

    /**
     * Copies for the config page: each replaces exactly one setting.
     */
    public CullConfig withPerType(boolean value) {
        return new CullConfig(enabled, tiers, value, onlyLiving, keepNamed, excluded, boundaryMargin, updateTicks, debug);
    }

    public CullConfig withOnlyLiving(boolean value) {
        return new CullConfig(enabled, tiers, perType, value, keepNamed, excluded, boundaryMargin, updateTicks, debug);
    }

    public CullConfig withKeepNamed(boolean value) {
        return new CullConfig(enabled, tiers, perType, onlyLiving, value, excluded, boundaryMargin, updateTicks, debug);
    }

    public CullConfig withExcluded(Set<String> ids) {
        // Set.copyOf takes an immutable copy and rejects null ids.
        return new CullConfig(enabled, tiers, perType, onlyLiving, keepNamed, Set.copyOf(ids), boundaryMargin, updateTicks, debug);
    }

    public CullConfig withBoundaryMargin(double blocks) {
        return new CullConfig(enabled, tiers, perType, onlyLiving, keepNamed, excluded, blocks, updateTicks, debug);
    }

    /**
     * Mirrors the default strings in KEYS, and the two must be kept in step. load falls back to
     * DEFAULTS, while Fields falls back to the KEYS strings.
     */
    public static final CullConfig DEFAULTS = new CullConfig(
            true, HIGH_TIERS, true, true, true, Set.of("minecraft:armor_stand"),
            2.0, 2, false);

    /**
     * A setting as the file stores it: key, default, and the description written above it.
     */
    private record Key(String name, String defaultValue, String help) {}

    /**
     * This order fixes the order of the stock file and of appended entries. A help text may span
     * lines, and entry turns each line into a separate comment line.
     */
    private static final List<Key> KEYS = List.of(
            new Key("enabled", "true",
                    "Turn the culling on or off."),
            new Key("tiers", "16:8, 32:4, 64:2",
                    "Distance tiers as distance:max pairs. A group of entities whose 16x16x16 section is at least `distance` blocks\n"
                            + "from the section you are in draws at most `max` of them; the farthest tier that applies wins.\n"
                            + "The distance is measured between sections, so it only changes when you cross into another section.\n"
                            + "Presets (the Mode control on Sodium's settings page): high 16:8, 32:4, 64:2; low 16:6, 32:2, 64:1"),
            new Key("per_type", "true",
                    "Count each entity type separately (a cow in a sheep pen never hides because of the sheep)."),
            new Key("only_living", "true",
                    "Only cull living entities (animals, mobs). false: also item frames, dropped items, minecarts..."),
            new Key("keep_named", "true",
                    "Never cull entities with a name tag."),
            new Key("excluded_entities", "minecraft:armor_stand",
                    "Entity ids that are never culled, comma separated. Players never are."),
            new Key("boundary_margin", "2.0",
                    "Blocks an entity may stray outside its section before it counts for the neighbouring one (stops entities on a\n"
                            + "section border from switching groups back and forth). 0 to 8."),
            new Key("update_ticks", "2",
                    "How often the hidden set is recomputed, in game ticks (20 per second). 1 to 20."),
            new Key("debug", "false",
                    "Log how many entities are hidden every 5 seconds."));

    private static final char BACKSLASH = '\\';

    /** The settings in the form the file stores them, keyed by file key. */
    public Map<String, String> toValues() {
        // Insertion follows KEYS order, and the map keys must equal KEYS names because withValues
        // looks them up there when appending missing entries.
        Map<String, String> m = new LinkedHashMap<>();
        m.put("enabled", Boolean.toString(enabled));
        m.put("tiers", formatTiers(tiers));
        m.put("per_type", Boolean.toString(perType));
        m.put("only_living", Boolean.toString(onlyLiving));
        m.put("keep_named", Boolean.toString(keepNamed));
        m.put("excluded_entities", formatIds(excluded));
        // Double.toString writes 2.0 rather than 2, which parse reads back as the same value.
        m.put("boundary_margin", Double.toString(boundaryMargin));
        m.put("update_ticks", Integer.toString(updateTicks));
        m.put("debug", Boolean.toString(debug));
        return m;
    }

    /** The settings that differ between two configs, in stored form, with {@code other}'s values. */
    public Map<String, String> changesTo(CullConfig other) {
        Map<String, String> mine = toValues();
        Map<String, String> changed = new LinkedHashMap<>();
        other.toValues().forEach((k, v) -> {
            // Only other's keys are walked, so the result carries other's values; this
            // enabled=true against other enabled=false gives {enabled=false}.
            if (!v.equals(mine.get(k))) {
                changed.put(k, v);
            }
        });
        return changed;
    }

    /** {@code [(16,8), (32,4)]} to {@code 16:8, 32:4}, the form the file uses. */
    public static String formatTiers(List<Tier> tiers) {
        StringBuilder b = new StringBuilder();
        for (Tier t : tiers) {
            if (!b.isEmpty()) {
                b.append(", ");
            }
            // Fields.fmt drops the fraction of a whole number, so 16.0 is written 16 and 16.5
            // stays 16.5.
            b.append(Fields.fmt(t.distance())).append(':').append(t.max());
        }
        return b.toString();
    }

    /** The ids sorted and comma separated. */
    public static String formatIds(Set<String> ids) {
        // Sorting makes the text the same whatever the set's iteration order.
        return String.join(", ", ids.stream().sorted().toList());
    }

    /** A comma separated text of ids, lower-cased; bare names are read as {@code minecraft:} ids. */
    public static Set<String> parseIds(String text) {
        Set<String> out = new LinkedHashSet<>();
        for (String part : text.split(",")) {
            // " Cow , minecraft:Pig," gives minecraft:cow and minecraft:pig; empty parts from
            // extra commas are skipped.
            String id = part.trim().toLowerCase(Locale.ROOT);
            if (!id.isEmpty()) {
                out.add(id.contains(":") ? id : "minecraft:" + id);
            }
        }
        // The result is immutable and does not keep the input order.
        return Set.copyOf(out);
    }

    /**
     * Sets specific keys in existing file text without touching anything else: the first line of
     * each key is replaced in place, keys the file does not hold yet are appended as stock entries
     * carrying their descriptions. A continued line is one logical assignment; the whole run is
     * replaced.
     */
    public static String withValues(String text, Map<String, String> values) {
        // The -1 limit keeps trailing empty strings, so joining with \n restores the text
        // including its final newline.
        List<String> lines = new ArrayList<>(List.of(text.split("\n", -1)));
        Set<String> done = new LinkedHashSet<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            String trimmed = line.trim();
            // Blank lines and lines starting with # or ! are skipped, because # and ! start
            // comments in the properties format.
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("!")) {
                continue;
            }
            // The key ends at the first =, : or whitespace, as in key = value or key:value.
            int sep = firstSeparator(trimmed);
            String key = (sep < 0 ? trimmed : trimmed.substring(0, sep)).trim();
            // Only the first assignment of each key is rewritten; later duplicates stay as they
            // are.
            if (!values.containsKey(key) || done.contains(key)) {
                continue;
            }
            // A CRLF line keeps its \r, so the replaced line matches the file's line ending.
            String eol = line.endsWith("\r") ? "\r" : "";
            // Continuation lines are removed so the new single line replaces the whole logical
            // value; the loop stops at the last line of the text.
            while (continues(line) && i + 1 < lines.size()) {
                line = lines.remove(i + 1);
            }
            lines.set(i, key + "=" + values.get(key) + eol);
            done.add(key);
        }
        StringBuilder out = new StringBuilder(String.join("\n", lines));
        for (Key k : KEYS) {
            if (values.containsKey(k.name()) && !done.contains(k.name())) {
                // Makes sure appended entries start on a fresh line when the text did not end with
                // a newline.
                if (!out.isEmpty() && out.charAt(out.length() - 1) != '\n') {
                    out.append('\n');
                }
                // entry renders the default value, so its name=default line is swapped for
                // name=requested value, while the help and 'default:' comment lines keep the
                // default.
                out.append(entry(k).replace(
                        k.name() + "=" + k.defaultValue() + "\n",
                        k.name() + "=" + values.get(k.name()) + "\n"));
            }
        }
        return out.toString();
    }

    /** Whether a line ends in an odd number of backslashes, i.e. continues on the next line. */
    private static boolean continues(String line) {
        // A trailing \r is ignored so that CRLF files count their backslashes correctly.
        String s = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
        int n = 0;
        while (n < s.length() && s.charAt(s.length() - 1 - n) == BACKSLASH) {
            n++;
        }
        // Two trailing backslashes are one escaped backslash and end the line; one or three
        // continue it.
        return n % 2 == 1;
    }

    private static int firstSeparator(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '=' || c == ':' || Character.isWhitespace(c)) {
                return i;
            }
        }
        return -1;
    }

    /** The resolved config plus anything worth telling the user about the file. */
    public record Parsed(CullConfig config, List<String> problems, List<String> missingKeys) {}

    /**
     * Parses a file body. Every bad value falls back to its default with a message naming the
     * fallback.
     */
    public static Parsed parse(String text) {
        Properties p = new Properties();
        List<String> problems = new ArrayList<>();
        try {
            p.load(new StringReader(text));
        } catch (IOException | IllegalArgumentException e) {
            problems.add("cannot read the file (" + e.getMessage() + "), using all defaults");
            // No key is reported missing, so load leaves the unreadable file as it is.
            return new Parsed(DEFAULTS, problems, List.of());
        }

        List<String> missing = new ArrayList<>();
        for (Key k : KEYS) {
            // Missing keys are only reported here: Fields fills in their defaults without a
            // message, and load appends them to the file.
            if (!p.containsKey(k.name())) {
                missing.add(k.name());
            }
        }
        for (String name : p.stringPropertyNames()) {
            // Unknown keys are reported but otherwise ignored.
            if (KEYS.stream().noneMatch(k -> k.name().equals(name))) {
                problems.add("unknown setting '" + name + "' ignored");
            }
        }

        Fields r = new Fields(p, problems);
        boolean enabled = r.bool("enabled");
        List<Tier> tiers = r.tiers("tiers");
        boolean perType = r.bool("per_type");
        boolean onlyLiving = r.bool("only_living");
        boolean keepNamed = r.bool("keep_named");
        Set<String> excluded = r.ids("excluded_entities");
        double margin = r.decimal("boundary_margin", 0, 8);
        // update_ticks is read as a decimal from 1 to 20 and truncated, so 2.7 becomes 2.
        int updateTicks = (int) r.decimal("update_ticks", 1, 20);
        boolean debug = r.bool("debug");

        return new Parsed(new CullConfig(enabled, tiers, perType, onlyLiving, keepNamed,
                excluded, margin, updateTicks, debug), problems, missing);
    }

    /** The stock file with every setting and its description, defaults filled in. */
    public static String defaultFile() {
        StringBuilder b = new StringBuilder(
                "# Sodium Density Culling settings. Changes are picked up while the game runs.\n");
        for (Key k : KEYS) {
            b.append(entry(k));
        }
        return b.toString();
    }

    private static String entry(Key k) {
        // Each help line becomes a # comment. per_type renders a blank line, its help, '# default:
        // true' and per_type=true.
        return "\n# " + k.help().replace("\n", "\n# ")
                + "\n# default: " + k.defaultValue()
                + "\n" + k.name() + "=" + k.defaultValue() + "\n";
    }

    /**
     * Loads the file, creating it with stock settings when missing, and appends any keys the file
     * lacks (their defaults are already the resolved ones, so nothing else changes). An unusable
     * file falls back to the defaults with one message.
     */
    public static Parsed load(Path file) {
        try {
            if (!Files.exists(file)) {
                // getParent is null for a bare file name, which needs no directory.
                if (file.getParent() != null) {
                    Files.createDirectories(file.getParent());
                }
                Files.writeString(file, defaultFile(), StandardCharsets.UTF_8);
            }
            Parsed parsed = parse(Files.readString(file, StandardCharsets.UTF_8));
            if (!parsed.missingKeys().isEmpty()) {
                StringBuilder add = new StringBuilder("\n# Added by a newer version of the mod:\n");
                for (Key k : KEYS) {
                    if (parsed.missingKeys().contains(k.name())) {
                        add.append(entry(k));
                    }
                }
                // The file is read again so the additions go after whatever it holds at this
                // point.
                Files.writeString(file, Files.readString(file, StandardCharsets.UTF_8) + add, StandardCharsets.UTF_8);
            }
            // parsed still lists the missing keys even though they have just been appended.
            return parsed;
        } catch (IOException | RuntimeException e) {
            // Runtime failures fall back to the defaults as well.
            return new Parsed(DEFAULTS,
                    List.of("cannot use " + file + " (" + e + "), using defaults"),
                    List.of());
        }
    }

    /** Typed view of the loaded properties: each getter validates and falls back with a recorded problem. */
    private record Fields(Properties p, List<String> problems) {
        /**
         * An absent key yields its KEYS default silently, and a present value is trimmed before
         * validation.
         */
        private String raw(String key) {
            String v = p.getProperty(key);
            return v == null
                    ? KEYS.stream().filter(k -> k.name().equals(key)).findFirst().orElseThrow().defaultValue()
                    : v.trim();
        }

        private String fallback(String key, String why) {
            // Every getter is called with a KEYS name, so this lookup finds an entry.
            String def = KEYS.stream().filter(k -> k.name().equals(key)).findFirst().orElseThrow().defaultValue();
            problems.add(key + ": " + why + ", using the default " + def);
            return def;
        }

        boolean bool(String key) {
            // Only true or false are accepted, in any case; values such as yes or 1 fall back with
            // a message.
            String v = raw(key).toLowerCase(Locale.ROOT);
            if (!v.equals("true") && !v.equals("false")) {
                return Boolean.parseBoolean(fallback(key, "'" + v + "' is not true or false"));
            }
            return Boolean.parseBoolean(v);
        }

        double decimal(String key, double min, double max) {
            String v = raw(key);
            try {
                double d = Double.parseDouble(v);
                // NaN fails every comparison, so it needs its own check. boundary_margin=9 falls
                // back to 2.0 with '9 is outside 0 to 8'.
                if (d < min || d > max || Double.isNaN(d)) {
                    return Double.parseDouble(fallback(key, v + " is outside " + fmt(min) + " to " + fmt(max)));
                }
                return d;
            } catch (NumberFormatException e) {
                return Double.parseDouble(fallback(key, "'" + v + "' is not a number"));
            }
        }

        List<Tier> tiers(String key) {
            String v = raw(key);
            List<Tier> out = parseTiers(v);
            if (out == null) {
                // The default text always parses, so this fallback cannot return null.
                out = parseTiers(fallback(key, "'" + v + "' is not a list of distance:max pairs (like 16:8, 32:4)"));
            }
            return out;
        }

        Set<String> ids(String key) {
            return parseIds(raw(key));
        }

        private static String fmt(double d) {
            // Whole numbers print without a fraction: 8.0 as 8, while 0.5 stays 0.5.
            return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
        }
    }

    /** {@code "16:8, 32:4"} → tiers sorted by distance; {@code null} when the text is not pairs. */
    static List<Tier> parseTiers(String text) {
        List<Tier> out = new ArrayList<>();
        // Empty parts are skipped, so '16:8,' parses. An empty text gives an empty table, for
        // which capAt always returns -1.
        for (String part : text.split(",")) {
            String s = part.trim();
            if (s.isEmpty()) {
                continue;
            }
            // Any part without exactly one colon rejects the whole text.
            String[] dm = s.split(":");
            if (dm.length != 2) {
                return null;
            }
            try {
                double d = Double.parseDouble(dm[0].trim());
                int m = Integer.parseInt(dm[1].trim());
                // A negative distance or cap rejects the whole text, as does a NaN distance.
                if (d < 0 || m < 0 || Double.isNaN(d)) {
                    return null;
                }
                out.add(new Tier(d, m));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Sorting by distance is what lets capAt keep the last tier reached; '64:2, 16:8' becomes
        // 16:8, 64:2.
        out.sort(Comparator.comparingDouble(Tier::distance));
        return List.copyOf(out);
    }
}
