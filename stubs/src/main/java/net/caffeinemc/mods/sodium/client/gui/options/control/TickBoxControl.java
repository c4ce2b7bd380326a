// Stand-in for Sodium's TickBoxControl (an on/off box): only the members this mod calls.
package net.caffeinemc.mods.sodium.client.gui.options.control;

import net.caffeinemc.mods.sodium.client.gui.options.OptionImpl;

public class TickBoxControl implements Control<Boolean> {
    private final OptionImpl<?, Boolean> option;

    public TickBoxControl(OptionImpl<?, Boolean> option) {
        this.option = option;
    }

    @Override
    public OptionImpl<?, Boolean> getOption() {
        return option;
    }
}
