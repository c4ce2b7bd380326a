// Stand-in for Fabric API's RenderContext (where a model's block quads are emitted): only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.render;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;

@FunctionalInterface
public interface RenderContext {
    QuadEmitter getEmitter();
}
