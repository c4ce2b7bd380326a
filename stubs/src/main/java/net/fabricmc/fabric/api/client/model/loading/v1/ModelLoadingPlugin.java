// Stand-in for Fabric API's ModelLoadingPlugin (adds models to the game's model loading): only the
// members this mod calls. Plugins are kept; the host runs them when models load.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.class_2960;

@FunctionalInterface
public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    /** The after-bake modifiers the plugins registered, run in order on a baked model (the host's part). */
    net.fabricmc.fabric.api.event.Event<ModelModifier.AfterBake> AFTER_BAKE = new net.fabricmc.fabric.api.event.Event<>(
            ModelModifier.AfterBake.class, modifiers -> (model, context) -> {
                for (ModelModifier.AfterBake modifier : modifiers) model = modifier.modifyModelAfterBake(model, context);
                return model;
            });

    void onInitializeModelLoader(Context pluginContext);

    /** Registers a plugin. */
    static void register(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    /** What a plugin adds to. */
    interface Context {
        /** Asks for these models to be loaded too. */
        void addModels(class_2960... ids);

        /** The modifiers run on each model once it is baked. */
        default net.fabricmc.fabric.api.event.Event<ModelModifier.AfterBake> modifyModelAfterBake() {
            return AFTER_BAKE;
        }

        /** Asks for these models to be loaded too. */
        default void addModels(java.util.Collection<? extends class_2960> ids) {
            addModels(ids.toArray(new class_2960[0]));
        }
    }

    /** Runs every plugin; returns the extra model ids they asked for (the host's part). */
    static List<class_2960> runAll() {
        List<class_2960> ids = new ArrayList<>();
        for (ModelLoadingPlugin plugin : PLUGINS) plugin.onInitializeModelLoader(added -> ids.addAll(Arrays.asList(added)));
        return ids;
    }
}
