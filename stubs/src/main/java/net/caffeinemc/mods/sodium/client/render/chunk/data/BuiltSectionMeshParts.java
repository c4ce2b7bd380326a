// Stand-in for Sodium's BuiltSectionMeshParts (one render pass's mesh of a section): only the members
// this mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.data;

import net.caffeinemc.mods.sodium.client.util.NativeBuffer;

public class BuiltSectionMeshParts {
    private final NativeBuffer vertexData;

    public BuiltSectionMeshParts(NativeBuffer vertexData) {
        this.vertexData = vertexData;
    }

    public NativeBuffer getVertexData() {
        return vertexData;
    }
}
