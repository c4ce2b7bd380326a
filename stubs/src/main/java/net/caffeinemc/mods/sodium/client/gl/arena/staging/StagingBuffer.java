// Stand-in for Sodium's StagingBuffer (memory uploads pass through on their way to the GPU): only the
// members this mod calls (it names the type).
package net.caffeinemc.mods.sodium.client.gl.arena.staging;

public interface StagingBuffer {
}
