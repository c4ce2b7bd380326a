// Stand-in for Sodium's OptionStorage (the data an options page edits and how it is saved): only the members this mod calls.
package net.caffeinemc.mods.sodium.client.gui.options.storage;

public interface OptionStorage<T> {
    /** The data the options read and write. */
    T getData();

    /** Saves the data. */
    void save();
}
