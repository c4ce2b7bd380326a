// Stand-in for Sodium's CyclingControl (a button cycling through an enum's constants): only the members this mod calls.
package net.caffeinemc.mods.sodium.client.gui.options.control;

import net.caffeinemc.mods.sodium.client.gui.options.OptionImpl;
import net.minecraft.class_2561;

public class CyclingControl<T extends Enum<T>> implements Control<T> {
    private final OptionImpl<?, T> option;

    /** The labels pair with the enum's constants in order (nothing here reads them). */
    public CyclingControl(OptionImpl<?, T> option, Class<T> enumType, class_2561[] names) {
        this.option = option;
    }

    @Override
    public OptionImpl<?, T> getOption() {
        return option;
    }
}
