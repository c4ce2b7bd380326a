// Stand-in for Jade's client registration: loads the "jade" entrypoints as Jade does when it starts,
// keeps the entity providers they register, and builds an entity's tooltip from them.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;

public final class WailaClientRegistration implements IWailaClientRegistration {
    private record Entry(IEntityComponentProvider provider, Class<? extends class_1297> entityClass) {
    }

    private final List<Entry> entityProviders = new ArrayList<>();

    /** Creates the registration and hands it to every "jade" entrypoint. */
    public static WailaClientRegistration loadPlugins() {
        WailaClientRegistration registration = new WailaClientRegistration();
        for (IWailaPlugin plugin : FabricLoader.getInstance().getEntrypoints("jade", IWailaPlugin.class)) {
            plugin.registerClient(registration);
        }
        return registration;
    }

    @Override
    public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends class_1297> entityClass) {
        entityProviders.add(new Entry(provider, entityClass));
    }

    /** The providers registered for this entity's class. */
    public List<IEntityComponentProvider> providersFor(class_1297 entity) {
        return entityProviders.stream().filter(e -> e.entityClass().isInstance(entity)).map(Entry::provider).toList();
    }

    /** Builds the tooltip lines the registered providers add for this entity. */
    public List<String> tooltipFor(class_1297 entity) {
        List<String> lines = new ArrayList<>();
        ITooltip tooltip = line -> lines.add(line.getString());
        EntityAccessor accessor = () -> entity;
        for (IEntityComponentProvider provider : providersFor(entity)) {
            provider.appendTooltip(tooltip, accessor, new snownee.jade.api.config.IPluginConfig() { });
        }
        return lines;
    }
}
