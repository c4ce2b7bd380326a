// Stand-in for Jade's IWailaClientRegistration: only the members this mod calls.
package snownee.jade.api;

import net.minecraft.class_1297;

public interface IWailaClientRegistration {
    /** Adds a tooltip provider for entities of this class. */
    void registerEntityComponent(IEntityComponentProvider provider, Class<? extends class_1297> entityClass);
}
