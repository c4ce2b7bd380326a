// Stand-in for Sodium's ChunkUpdateType (the kinds of section work, urgent or not): only the members
// this mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk;

public enum ChunkUpdateType {
    SORT,
    IMPORTANT_SORT,
    REBUILD,
    IMPORTANT_REBUILD;
}
