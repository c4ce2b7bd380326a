// Stand-in for Sodium's OptionPage (a tab of the video settings screen): only the members this mod calls.
package net.caffeinemc.mods.sodium.client.gui.options;

import com.google.common.collect.ImmutableList;
import net.minecraft.class_2561;

public class OptionPage {
    private final class_2561 name;
    private final ImmutableList<OptionGroup> groups;

    public OptionPage(class_2561 name, ImmutableList<OptionGroup> groups) {
        this.name = name;
        this.groups = groups;
    }

    public class_2561 getName() {
        return name;
    }

    public ImmutableList<OptionGroup> getGroups() {
        return groups;
    }
}
