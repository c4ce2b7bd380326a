// Stand-in for Sodium's GlMutableBuffer (a GL buffer whose storage can be reallocated): only the
// members this mod calls (it names the type).
package net.caffeinemc.mods.sodium.client.gl.buffer;

public class GlMutableBuffer extends GlBuffer {
}
