// Stand-in for Fabric API's RenderContext (where a model's block quads are emitted): only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.render;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;

@FunctionalInterface
public interface RenderContext {
    QuadEmitter getEmitter();

    // Added for CaveOreModels: transforms applied to every quad emitted until popped.
    /** Changes an emitted quad; false drops it. */
    @FunctionalInterface
    interface QuadTransform {
        boolean transform(QuadEmitter quad);
    }

    default void pushTransform(QuadTransform transform) {
        getEmitter().transforms.push(transform);
    }

    default void popTransform() {
        getEmitter().transforms.pop();
    }
}
