// Stand-in for Sodium's ChunkVertexType (a vertex format for terrain): only the members this mod calls
// (it names the type).
package net.caffeinemc.mods.sodium.client.render.chunk.vertex.format;

public interface ChunkVertexType {
}
