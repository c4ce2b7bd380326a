// Stand-in for Sodium's GlBufferUsage (how a GL buffer is used): only the members this mod calls (it
// names the type).
package net.caffeinemc.mods.sodium.client.gl.buffer;

public enum GlBufferUsage {
    STATIC_DRAW;
}
