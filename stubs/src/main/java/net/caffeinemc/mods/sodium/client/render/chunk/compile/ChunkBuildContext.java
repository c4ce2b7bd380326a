// Stand-in for Sodium's ChunkBuildContext (one worker's state for meshing sections): only the members
// this mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.compile;

import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexType;
import net.minecraft.class_638;

public class ChunkBuildContext {
    public ChunkBuildContext(class_638 world, ChunkVertexType vertexType) {
    }
}
