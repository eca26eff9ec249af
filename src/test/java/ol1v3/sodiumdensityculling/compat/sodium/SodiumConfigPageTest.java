/*
 * Drives the Sodium options page the way Sodium would. Each test starts Fabric in a fresh game
 * directory and registers the page into a ConfigBuilder. It then applies values through each
 * option's setter and storage handler and reads the settings file back. The tests check four
 * things: a control writes only the keys it changed and leaves keys saved elsewhere alone; enabled
 * states and choices follow the draft; the excluded-entities screen writes only a changed set; and
 * the page's translation keys match the language file exactly.
 */
package ol1v3.sodiumdensityculling.compat.sodium;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.EnumOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ExternalButtonOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.IntegerOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ol1v3.sodiumdensityculling.Hosts;
import ol1v3.sodiumdensityculling.SodiumDensityCulling;
import ol1v3.sodiumdensityculling.cull.CullConfig;
import ol1v3.sodiumdensityculling.cull.DensityCuller;

class SodiumConfigPageTest {

    /**
     * A new directory for each test, so each one starts from the stock file.
     */
    @TempDir
    Path gameDir;
    private Path file;
    private final ConfigBuilder builder = new ConfigBuilder();

    @BeforeEach
    void startAndRegister() {
        // Fabric starts first, so the settings file exists before the page is registered.
        Hosts.startFabric(gameDir);
        file = gameDir.resolve("config").resolve(DensityCuller.CONFIG_FILE);
        new SodiumConfigPage().registerConfigLate(builder);
    }

    @SuppressWarnings("unchecked")
    private <V> OptionBuilder<V, ?> option(String path) {
        // Options are keyed by identifiers in the mod's namespace; the map holds options of mixed
        // value types, hence the unchecked cast.
        return (OptionBuilder<V, ?>) builder.state.options.get(Identifier.fromNamespaceAndPath(SodiumDensityCulling.MOD_ID, path));
    }

    /** What Sodium does when the user applies a changed control: the binding, then the storage handler. */
    private <V> void apply(String path, V value) {
        OptionBuilder<V, ?> option = option(path);
        // The setter only changes the draft and the storage handler writes it; the tests split
        // these two steps where their order matters.
        option.setter.accept(value);
        option.storageHandler.run();
    }

    private String text() throws Exception {
        return Files.readString(file);
    }

    @Test
    void choosingLowWritesItsTiersIntoTheFile() throws Exception {
        OptionPageBuilder page = builder.mods.get(0).pages.get(0);
        assertEquals(1, builder.mods.get(0).pages.size());
        assertEquals(3, page.groups.size());
        String before = text();
        apply("mode", CullConfig.Mode.LOW);
        // Low changes only the tier line, from 16:8, 32:4, 64:2 to 16:6, 32:2, 64:1; every other
        // byte of the file stays as it was.
        assertEquals(before.replace("tiers=16:8, 32:4, 64:2", "tiers=16:6, 32:2, 64:1"), text());
        assertEquals(CullConfig.Mode.LOW, DensityCuller.config().mode());
    }

    @Test
    void eachControlWritesOnlyWhatItChanged() throws Exception {
        String stock = text();
        apply("mode", CullConfig.Mode.OFF);
        // Off is stored as enabled=false alone, with the tier line untouched.
        assertEquals(stock.replace("enabled=true", "enabled=false"), text());
        apply("mode", CullConfig.Mode.HIGH);

        // The draft holds debug=false; a save made meanwhile elsewhere is not undone by it.
        option("per_type").setter.accept(false);
        // This save lands between the setter and the storage handler; the expected text keeps
        // debug=true, so the handler writes only per_type.
        DensityCuller.save(Map.of("debug", "true"));
        option("per_type").storageHandler.run();
        assertEquals(stock.replace("per_type=true", "per_type=false").replace("debug=false", "debug=true"), text());

        String before = text();
        IntegerOptionBuilder margin = (IntegerOptionBuilder) this.<Integer>option("boundary_margin");
        // Applying the value already shown leaves the file untouched.
        apply("boundary_margin", margin.getter.get());
        assertEquals(before, text());
        // The slider counts half blocks: 5 is stored as boundary_margin=2.5, and the formatter
        // shows 5 as 2.5.
        apply("boundary_margin", 5);
        assertEquals(before.replace("boundary_margin=2.0", "boundary_margin=2.5"), text());
        assertEquals("2.5", margin.valueFormatter.apply(5).args()[0]);

        assertTrue(margin.enabledProvider.apply(builder.state));
        // Only the draft is set to Off and nothing is saved, yet the dependent controls turn
        // disabled, so enabledProvider reads the draft state.
        option("mode").setter.accept(CullConfig.Mode.OFF);
        for (String below : new String[] {"per_type", "only_living", "keep_named", "excluded_entities", "boundary_margin"}) {
            assertFalse(option(below).enabledProvider.apply(builder.state), below);
        }

        EnumOptionBuilder<CullConfig.Mode> mode = (EnumOptionBuilder<CullConfig.Mode>) this.<CullConfig.Mode>option("mode");
        // Custom is offered only while the tiers match no preset: the stock tiers keep it out, and
        // a saved 8:1 brings it in.
        assertFalse(mode.allowedValues.apply(builder.state).contains(CullConfig.Mode.CUSTOM));
        DensityCuller.save(Map.of("tiers", "8:1"));
        assertTrue(mode.allowedValues.apply(builder.state).contains(CullConfig.Mode.CUSTOM));
    }

    /**
     * Returns the first widget of the given class on the current screen, also matching the message
     * key unless key is null; if none is found, the test fails.
     */
    private static <W extends AbstractWidget> W widget(Class<W> type, String key) {
        return Minecraft.getInstance().gui.screen.widgets.stream().filter(type::isInstance).map(type::cast)
                .filter(w -> key == null || w.getMessage().key().equals(key)).findFirst().orElseThrow();
    }

    @Test
    void theExcludedEntitiesScreenSavesOnlyAChangedSet() throws Exception {
        Gui gui = Minecraft.getInstance().gui;
        Screen parent = new Screen(Component.translatable("sodium.options")) {};
        gui.setScreen(parent);
        ExternalButtonOptionBuilder button = (ExternalButtonOptionBuilder) this.<Void>option("excluded_entities");

        button.screenConsumer.accept(parent);
        assertEquals("minecraft:armor_stand", widget(EditBox.class, null).getValue());
        widget(EditBox.class, null).setValue(" Cow , minecraft:Pig,");
        // Setting the same screen again must keep the typed text in the box.
        gui.setScreen(gui.screen);
        assertEquals(" Cow , minecraft:Pig,", widget(EditBox.class, null).getValue());
        widget(Button.class, "gui.done").onPress();
        assertSame(parent, gui.screen);
        // Done saves the entries trimmed, lowercased and given the minecraft namespace, and drops
        // the empty one: " Cow , minecraft:Pig," becomes "minecraft:cow, minecraft:pig".
        assertTrue(text().contains("\nexcluded_entities=minecraft:cow, minecraft:pig\n"));

        FileTime old = FileTime.fromMillis(0);
        // The modified time is moved back to the epoch, so any later write would change it.
        Files.setLastModifiedTime(file, old);
        button.screenConsumer.accept(parent);
        // "pig,COW" normalizes to the set already saved, so this Done must not write.
        widget(EditBox.class, null).setValue("pig,COW");
        widget(Button.class, "gui.done").onPress();
        button.screenConsumer.accept(parent);
        widget(EditBox.class, null).setValue("sheep");
        widget(Button.class, "gui.cancel").onPress();
        assertSame(parent, gui.screen);
        assertEquals(old, Files.getLastModifiedTime(file));
        // The file time is unchanged and the set is still cow and pig, so neither Done nor Cancel
        // wrote anything.
        assertEquals(Set.of("minecraft:cow", "minecraft:pig"), DensityCuller.config().excluded());
    }

    @Test
    void everyTranslationKeyIsInTheLanguageFile() throws Exception {
        // Collects every key the page and the excluded screen use, then compares them with the
        // language file in both directions.
        Set<String> used = new HashSet<>();
        OptionPageBuilder page = builder.mods.get(0).pages.get(0);
        used.add(page.name.key());
        for (OptionGroupBuilder group : page.groups) {
            if (group.name != null) used.add(group.name.key());
            for (OptionBuilder<?, ?> o : group.options) {
                used.add(o.name.key());
                if (o instanceof EnumOptionBuilder<?> e) {
                    for (CullConfig.Mode m : CullConfig.Mode.values()) {
                        // Enum options give a tooltip and a label for each mode, so the keys for
                        // every mode are collected.
                        used.add(((EnumOptionBuilder<CullConfig.Mode>) e).tooltip.apply(m).key());
                        used.add(((EnumOptionBuilder<CullConfig.Mode>) e).elementName.apply(m).key());
                    }
                } else {
                    // Other options are asked for their tooltip with a null value; only the key is
                    // read.
                    used.add(o.tooltip.apply(null).key());
                }
                if (o instanceof IntegerOptionBuilder i) used.add(i.valueFormatter.apply(4).key());
            }
        }
        Minecraft.getInstance().gui.setScreen(new ExcludedEntitiesScreen(null));
        Minecraft.getInstance().gui.screen.widgets.forEach(w -> used.add(w.getMessage().key()));
        // Keys starting with gui. are left out, so the language file need not hold them.
        used.removeIf(k -> k.startsWith("gui."));

        String lang;
        try (InputStream in = getClass().getResourceAsStream("/assets/sodium_density_culling/lang/en_us.json")) {
            lang = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Set<String> present = new HashSet<>();
        // Each quoted string directly followed by a colon is taken as a key.
        Matcher m = Pattern.compile("\"([^\"]+)\":").matcher(lang);
        while (m.find()) present.add(m.group(1));
        // The sets must be equal: no key is used without a translation, and no translation is left
        // unused.
        assertEquals(present, used);
    }
}
