// Stand-in for ShulkerBoxTooltip's PreviewContext (the stack a preview is asked for): only the members this mod calls.
package com.misterpemodder.shulkerboxtooltip.api;

import net.minecraft.class_1799;

@FunctionalInterface
public interface PreviewContext {
    class_1799 stack();
}
