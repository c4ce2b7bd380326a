/*
 * Builds the Delta page for Sodium's options screen from two groups, rendering and crowds. Every
 * option writes straight to live PerfFlags state and mirrors the change into
 * DeltaClientConfig.Data through STORAGE, which Sodium then saves. Each boolean switch covers a
 * family of flags picked by a predicate. family() narrows that family to implemented flags,
 * setAll() applies one value to all of them, and all() reports on only when every member is
 * enabled.
 */
package com.dorsalio.deltaclient.compat.sodium;

import com.google.common.collect.ImmutableList;
import com.dorsalio.deltaclient.DeltaClientConfig;
import com.dorsalio.deltaclient.perf.PerfFlags;
import com.dorsalio.deltaclient.render.pokemon.GpuSkinning;
import com.dorsalio.deltaclient.render.pokemon.PokemonRenderPipeline;

import java.util.List;
import java.util.function.Predicate;

import net.caffeinemc.mods.sodium.client.gui.options.OptionGroup;
import net.caffeinemc.mods.sodium.client.gui.options.OptionImpl;
import net.caffeinemc.mods.sodium.client.gui.options.OptionPage;
import net.caffeinemc.mods.sodium.client.gui.options.control.CyclingControl;
import net.caffeinemc.mods.sodium.client.gui.options.control.TickBoxControl;
import net.caffeinemc.mods.sodium.client.gui.options.storage.OptionStorage;
import net.minecraft.class_2561;

/**
 * Delta's option page for Sodium's settings screen: a GPU acceleration switch, a switch for the
 * other {@link PerfFlags} optimizations, and the crowd mode settings.
 */
public final class DeltaSodiumOptions {
    private DeltaSodiumOptions() {}

    /** Binds every option to {@link DeltaClientConfig}'s in-memory {@code Data}; {@code save()}
     *  writes the config. */
    private static final OptionStorage<DeltaClientConfig.Data> STORAGE = new OptionStorage<>() {
        // Returns the live config data on every call, so bindings edit the in-memory config until
        // save() writes it.
        @Override public DeltaClientConfig.Data getData() { return DeltaClientConfig.INSTANCE.getData(); }
        @Override public void save() { DeltaClientConfig.INSTANCE.save(); }
    };

    private static final Predicate<PerfFlags.Flag> GPU = flag -> flag.getId().startsWith("gpu_");
    private static final Predicate<PerfFlags.Flag> HIDE_EXTRAS = flag ->
        flag == PerfFlags.LOD_BEDROCK_ARMOR || flag == PerfFlags.LOD_CAPES || flag == PerfFlags.LOD_HELD_ITEMS;
    private static final Predicate<PerfFlags.Flag> CROWD =
        flag -> flag.getId().startsWith("lod_") || flag == PerfFlags.CROWD_LOD;
    /**
     * Flags in GPU or CROWD fall outside GENERAL, so the Rendering Optimizations switch never
     * touches gpu_* flags, lod_* flags or CROWD_LOD.
     */
    private static final Predicate<PerfFlags.Flag> GENERAL = GPU.or(CROWD).negate();

    public static OptionPage page() {
        // GPU Acceleration is greyed out whenever GpuSkinning reports it unavailable.
        OptionGroup rendering = OptionGroup.createBuilder()
            // One switch for the GPU path: it writes the render path ("auto" or "cpu") and marks it
            // as chosen; turning it on also enables every gpu_* flag. It reads back as on only when
            // the mode is "auto" and all gpu_* flags are enabled.
            .add(OptionImpl.createBuilder(boolean.class, STORAGE)
                .setName(class_2561.method_43470("GPU Acceleration"))
                .setTooltip(class_2561.method_43470("Draws Pokémon, players, cosmetics, armor and items "
                    + "with Delta's GPU renderer, which batches them together. Works with shader packs. "
                    + "Turn off if models look wrong. Off by default on integrated graphics. Unavailable on macOS."))
                .setControl(TickBoxControl::new)
                .setEnabled(GpuSkinning::available)
                .setBinding((storage, value) -> {
                    storage.setPokemonRenderPath(value ? "auto" : "cpu");
                    storage.setPokemonRenderPathChosen(true); // marks the render path as an explicit choice
                    // Turning the switch off only changes the render path; the gpu_* flags keep
                    // their values.
                    if (value) setAll(storage, GPU, true); // explicit re-enable: restore the gpu_* flags
                }, storage -> "auto".equalsIgnoreCase(PokemonRenderPipeline.mode()) && all(GPU, true))
                .build())
            .add(OptionImpl.createBuilder(boolean.class, STORAGE)
                .setName(class_2561.method_43470("Rendering Optimizations"))
                .setTooltip(class_2561.method_43470("Delta's other speedups for cosmetics, custom items "
                    + "and shoulder Pokémon. Leave on unless something looks wrong."))
                .setControl(TickBoxControl::new)
                .setBinding((storage, value) -> setAll(storage, GENERAL, value), storage -> all(GENERAL, true))
                .build())
            .build();

        // The tooltip embeds lodActivateAt when the page is built, so a later change to that value
        // shows only after the page is rebuilt. The Auto, On and Off labels pair with the
        // CrowdOverride constants in declaration order, so they must stay in the enum's order.
        OptionGroup crowds = OptionGroup.createBuilder()
            .add(OptionImpl.createBuilder(PerfFlags.CrowdOverride.class, STORAGE)
                .setName(class_2561.method_43470("Crowd Mode"))
                .setTooltip(class_2561.method_43470("Lowers the detail of distant players when many are nearby: " +
                    "fewer nametags and shadows, simpler animation. Auto turns it on when the server asks for " +
                    "it or when " + PerfFlags.lodActivateAt + " or more players are close."))
                .setControl(option -> new CyclingControl<>(option, PerfFlags.CrowdOverride.class,
                    new class_2561[] {
                        class_2561.method_43470("Auto"),
                        class_2561.method_43470("On"),
                        class_2561.method_43470("Off"),
                    }))
                .setBinding((storage, value) -> {
                    // The override takes effect at once through PerfFlags and is stored by enum
                    // name. The getter reads PerfFlags rather than storage, so the two must stay
                    // in step.
                    PerfFlags.crowdOverride = value;
                    storage.setCrowdMode(value.name());
                }, storage -> PerfFlags.crowdOverride)
                .build())
            .add(OptionImpl.createBuilder(boolean.class, STORAGE)
                .setName(class_2561.method_43470("Hide Extras on Far Players"))
                .setTooltip(class_2561.method_43470("In crowd mode, the farthest players are drawn without "
                    + "capes, held items and Delta armor. Off by default because it is a visible change."))
                .setControl(TickBoxControl::new)
                .setBinding((storage, value) -> setAll(storage, HIDE_EXTRAS, value),
                    storage -> all(HIDE_EXTRAS, true))
                .build())
            .build();

        // Groups appear on the page in this order, with rendering first.
        return new OptionPage(class_2561.method_43470("Delta"), ImmutableList.of(rendering, crowds));
    }

    /**
     * Rebuilt from PerfFlags on every call. Unimplemented flags are left out, so the switches
     * neither count nor change them.
     */
    private static List<PerfFlags.Flag> family(Predicate<PerfFlags.Flag> member) {
        return PerfFlags.INSTANCE.getAll().stream()
            .filter(flag -> flag.getImplemented() && member.test(flag)).toList();
    }

    /**
     * An empty family counts as all set: with no implemented gpu_* flag, GPU Acceleration reads as
     * on whenever the mode is auto.
     */
    private static boolean all(Predicate<PerfFlags.Flag> member, boolean state) {
        for (PerfFlags.Flag flag : family(member)) if (flag.enabled != state) return false;
        return true;
    }

    /** Sets every flag of the family; setting a flag back to its default removes its override
     *  entry instead of storing it. */
    private static void setAll(DeltaClientConfig.Data storage, Predicate<PerfFlags.Flag> member, boolean value) {
        // Only departures from defaults are stored. For a flag whose default is enabled, switching
        // it off puts id=false, and switching it back on removes the entry rather than storing
        // true.
        for (PerfFlags.Flag flag : family(member)) {
            flag.enabled = value;
            if (value == flag.getDefaultEnabled()) storage.getPerfFlags().remove(flag.getId());
            else storage.getPerfFlags().put(flag.getId(), value);
        }
    }
}
