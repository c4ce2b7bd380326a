// Stand-in for Fabric API's Renderer (makes meshes and finds materials): only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1;

import net.fabricmc.fabric.api.renderer.v1.material.MaterialFinder;
import net.fabricmc.fabric.api.renderer.v1.mesh.MeshBuilder;

public interface Renderer {
    MeshBuilder meshBuilder();

    MaterialFinder materialFinder();
}
