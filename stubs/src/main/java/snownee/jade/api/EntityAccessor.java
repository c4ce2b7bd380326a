// Stand-in for Jade's EntityAccessor (the entity a tooltip is built for): only the members this mod
// calls.
package snownee.jade.api;

import net.minecraft.class_1297;

public interface EntityAccessor {
    class_1297 getEntity();
}
