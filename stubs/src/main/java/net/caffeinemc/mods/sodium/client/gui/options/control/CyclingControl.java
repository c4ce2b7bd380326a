// Stand-in for Sodium's CyclingControl (a button cycling through an enum's constants): only the members this mod calls.
package net.caffeinemc.mods.sodium.client.gui.options.control;

import net.caffeinemc.mods.sodium.client.gui.options.OptionImpl;
import net.minecraft.class_2561;

public class CyclingControl<T extends Enum<T>> implements Control<T> {
    private final OptionImpl<?, T> option;
    private final T[] allowedValues;
    private final class_2561[] names;

    public CyclingControl(OptionImpl<?, T> option, Class<T> enumType, class_2561[] names) {
        this.option = option;
        this.allowedValues = enumType.getEnumConstants();
        this.names = names;
    }

    @Override
    public OptionImpl<?, T> getOption() {
        return option;
    }

    /** The label of the constant at the index. */
    public class_2561 name(int index) {
        return names[index];
    }

    /** The constants the button cycles through, in order. */
    public T[] values() {
        return allowedValues;
    }
}
