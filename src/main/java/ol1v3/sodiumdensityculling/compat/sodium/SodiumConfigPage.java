/*
 * Sodium config entry point that builds the Density Culling page: a Mode control, an entities
 * group and a section margin slider. Every binding setter applies a copy-with change to one shared
 * draft through edit, and every getter reads current, so controls see each other's unsaved edits.
 * Sodium's storage handler later calls save. save diffs the draft against the live config, keeps
 * only the keys a control touched, clears the draft and hands the changes to DensityCuller.save.
 * The controls below Mode are enabled only while the mode is not OFF.
 */
package ol1v3.sodiumdensityculling.compat.sodium;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.ConfigState;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import ol1v3.sodiumdensityculling.SodiumDensityCulling;
import ol1v3.sodiumdensityculling.cull.CullConfig;
import ol1v3.sodiumdensityculling.cull.DensityCuller;

/**
 * The Sodium options page. Controls read the live config and write changes back through
 * {@link DensityCuller#save}, limited to the settings that were actually edited.
 *
 * <p>The Mode control carries both on/off and the tier preset; the other controls are disabled
 * while culling is off.
 */
public final class SodiumConfigPage implements ConfigEntryPoint {

    private static final String MOD = SodiumDensityCulling.MOD_ID;
    private static Identifier id(String path) {
        // All identifiers share the mod id namespace; id("mode") is also the option id that
        // cullingOn reads back from the state.
        return Identifier.fromNamespaceAndPath(MOD, path);
    }
    private static final Identifier MODE = id("mode");

    /**
     * Edits are staged here and applied by the storage handler, so sibling controls build on one
     * shared draft. Only the settings a control touched are written back.
     */
    private CullConfig pending;
    /**
     * Holds the file keys of the settings the draft changed. save filters the diff by these keys,
     * so a setting that differs only because the draft holds an older copy of it is not written.
     */
    private final Set<String> touched = new LinkedHashSet<>();

    @Override
    public void registerConfigLate(ConfigBuilder builder) {
        CullConfig d = CullConfig.DEFAULTS;

        // Culling on/off is read off the mode; the mode carries the tier preset.
        OptionGroupBuilder culling = builder.createOptionGroup()
                .addOption(builder.createEnumOption(MODE, CullConfig.Mode.class)
                        .setName(text("mode"))
                        .setTooltip(m -> text("mode." + key(m) + ".tooltip"))
                        .setElementNameProvider(m -> text("mode." + key(m)))
                        .setAllowedValuesProvider(state -> allowedModes(), ConfigState.UPDATE_ON_REBUILD)
                        .setDefaultValue(d.mode())
                        .setStorageHandler(this::save)
                        .setBinding(m -> edit(c -> c.withMode(m), "enabled", "tiers"),
                                () -> current().mode()));

        OptionGroupBuilder entities = builder.createOptionGroup().setName(text("group.entities"))
                .addOption(builder.createBooleanOption(id("per_type"))
                        .setName(text("per_type"))
                        .setTooltip(text("per_type.tooltip"))
                        .setEnabledProvider(SodiumConfigPage::cullingOn, MODE)
                        .setDefaultValue(d.perType())
                        .setStorageHandler(this::save)
                        .setBinding(v -> edit(c -> c.withPerType(v), "per_type"),
                                () -> current().perType()))
                .addOption(builder.createBooleanOption(id("only_living"))
                        .setName(text("only_living"))
                        .setTooltip(text("only_living.tooltip"))
                        .setEnabledProvider(SodiumConfigPage::cullingOn, MODE)
                        .setDefaultValue(d.onlyLiving())
                        .setStorageHandler(this::save)
                        .setBinding(v -> edit(c -> c.withOnlyLiving(v), "only_living"),
                                () -> current().onlyLiving()))
                .addOption(builder.createBooleanOption(id("keep_named"))
                        .setName(text("keep_named"))
                        .setTooltip(text("keep_named.tooltip"))
                        .setEnabledProvider(SodiumConfigPage::cullingOn, MODE)
                        .setDefaultValue(d.keepNamed())
                        .setStorageHandler(this::save)
                        .setBinding(v -> edit(c -> c.withKeepNamed(v), "keep_named"),
                                () -> current().keepNamed()))
                // The id list is edited as text in its own screen, which returns to this page.
                .addOption(builder.createExternalButtonOption(id("excluded_entities"))
                        .setName(text("excluded_entities"))
                        .setTooltip(text("excluded_entities.tooltip"))
                        .setEnabledProvider(SodiumConfigPage::cullingOn, MODE)
                        .setScreenConsumer(parent -> show(new ExcludedEntitiesScreen(parent))));

        // The margin is stored in blocks (0 to 8); the slider counts in half blocks.
        OptionGroupBuilder sections = builder.createOptionGroup().setName(text("group.sections"))
                .addOption(builder.createIntegerOption(id("boundary_margin"))
                        .setName(text("boundary_margin"))
                        .setTooltip(text("boundary_margin.tooltip"))
                        .setEnabledProvider(SodiumConfigPage::cullingOn, MODE)
                        .setRange(0, 16, 1)
                        .setValueFormatter(v -> Component.translatable(
                                SodiumDensityCulling.MOD_ID + ".options.blocks", blocksText(v)))
                        .setDefaultValue(toHalves(d.boundaryMargin()))
                        .setStorageHandler(this::save)
                        .setBinding(v -> {
                                    // The edit is skipped when the slider equals the current
                                    // margin in half blocks. An unchanged slider then neither
                                    // touches boundary_margin nor replaces an off-grid stored
                                    // value: 1.3 shows as 3, which would otherwise write back 1.5.
                                    if (v != toHalves(current().boundaryMargin())) {
                                        // Half blocks convert back to blocks, so slider 5 stores
                                        // 2.5.
                                        edit(c -> c.withBoundaryMargin(v / 2.0), "boundary_margin");
                                    }
                                },
                                () -> toHalves(current().boundaryMargin())));

        builder.registerOwnModOptions()
                .setName("Density Culling")
                .setNonTintedIcon(id("icon.png"))
                .setColorTheme(builder.createColorTheme().setBaseThemeRGB(0x97E060))
                .addPage(builder.createOptionPage()
                        .setName(Component.translatable(SodiumDensityCulling.MOD_ID + ".options.page"))
                        .addOptionGroup(culling)
                        .addOptionGroup(entities)
                        .addOptionGroup(sections));
    }

    /** Everything below the mode is disabled while culling is off. */
    private static boolean cullingOn(ConfigState state) {
        // Reads the Mode option from Sodium's state, so enabling follows the control's current
        // value rather than the saved config.
        return state.readEnumOption(MODE, CullConfig.Mode.class) != CullConfig.Mode.OFF;
    }

    /** Off and the two presets; Custom too when the file holds a table that matches neither preset. */
    private static Set<CullConfig.Mode> allowedModes() {
        CullConfig live = DensityCuller.config();
        // CUSTOM is offered only when the live tiers equal neither preset. A hand-edited table
        // therefore stays selectable, while a preset table cannot be switched to CUSTOM from the
        // page.
        boolean custom = !live.tiers().equals(CullConfig.HIGH_TIERS)
                && !live.tiers().equals(CullConfig.LOW_TIERS);
        return custom
                ? EnumSet.allOf(CullConfig.Mode.class)
                : EnumSet.of(CullConfig.Mode.OFF, CullConfig.Mode.LOW, CullConfig.Mode.HIGH);
    }

    private CullConfig current() {
        // The draft wins once any control has made an edit; otherwise the live config is read
        // fresh.
        return this.pending != null ? this.pending : DensityCuller.config();
    }

    private void edit(UnaryOperator<CullConfig> change, String... settings) {
        // Each edit builds on the previous draft, so changing the mode and then per_type yields
        // one draft that holds both changes.
        this.pending = change.apply(current());
        this.touched.addAll(List.of(settings));
    }

    private void save() {
        // Every option registers this same handler. Only the first call after an edit finds a
        // draft, and later calls return here.
        if (this.pending == null) {
            return;
        }
        Map<String, String> changes = DensityCuller.config().changesTo(this.pending);
        // A mode edit touches both enabled and tiers. Switching from HIGH to OFF therefore writes
        // only enabled=false, because withMode(OFF) leaves the tiers equal.
        changes.keySet().retainAll(this.touched);
        // The draft and the touched keys are cleared before writing, so the next edit starts again
        // from DensityCuller.config().
        this.pending = null;
        this.touched.clear();
        DensityCuller.save(changes);
    }

    private static int toHalves(double blocks) {
        // Rounds to the nearest half block: 2.0 gives 4 and 1.3 gives 3.
        return (int) Math.round(blocks * 2.0);
    }

    private static String blocksText(int halves) {
        // Odd counts show a half: 5 gives 2.5 and 4 gives 2.
        return halves % 2 == 0 ? Integer.toString(halves / 2) : (halves / 2) + ".5";
    }

    private static String key(CullConfig.Mode m) {
        // The lower-case enum name forms the translation key suffix, so HIGH gives mode.high.
        return m.name().toLowerCase(Locale.ROOT);
    }

    public static void show(Screen screen) {
        Minecraft.getInstance().gui.setScreen(screen);
    }

    static Component text(String key) {
        // Keys are prefixed with the mod id and .options., so text("mode") resolves
        // sodium_density_culling.options.mode.
        return Component.translatable(SodiumDensityCulling.MOD_ID + ".options." + key);
    }
}
