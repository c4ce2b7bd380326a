// Stand-in for Fabric API's PayloadTypeRegistryImpl: only what this mod's accessor mixin targets
// (its table of payload types by id). The stand-in PayloadTypeRegistry keeps its own table.
package net.fabricmc.fabric.impl.networking;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;

public class PayloadTypeRegistryImpl<B extends class_2540> {
    private final Map<class_2960, class_8710.class_9155<B, ? extends class_8710>> packetTypes = new LinkedHashMap<>();
}
