// Stand-in for Sodium's ChunkJob (a queued section build): only the members this mod calls (it names
// the type).
package net.caffeinemc.mods.sodium.client.render.chunk.compile.executor;

public interface ChunkJob {
}
