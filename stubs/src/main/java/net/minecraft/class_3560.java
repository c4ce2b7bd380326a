// Stand-in for Minecraft's class_3560 (the light levels of one kind of light, per section): only the
// members this mod calls.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

public abstract class class_3560 {
    /** Where chunks and the world are read from. */
    protected final class_2823 field_15803;
    /** Sections whose light waits to be applied. */
    protected final Long2ObjectMap<class_2804> field_15807 = Long2ObjectMaps.synchronize(new Long2ObjectOpenHashMap<>());

    protected class_3560(class_2823 chunkProvider) {
        this.field_15803 = chunkProvider;
    }
}
