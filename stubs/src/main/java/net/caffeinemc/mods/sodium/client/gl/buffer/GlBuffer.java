// Stand-in for Sodium's GlBuffer (a GL buffer object): only the members this mod calls (it names the
// type).
package net.caffeinemc.mods.sodium.client.gl.buffer;

public abstract class GlBuffer {
}
