// Stand-in for Sodium's Control (the widget an option is edited with): only the members this mod calls.
package net.caffeinemc.mods.sodium.client.gui.options.control;

import net.caffeinemc.mods.sodium.client.gui.options.OptionImpl;

public interface Control<T> {
    /** The option the control edits. */
    OptionImpl<?, T> getOption();
}
