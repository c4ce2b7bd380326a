// Stand-in for Fabric API's Mesh (a built set of quads): only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import java.util.List;

public class Mesh {
    /** The quads (the host reads them). */
    public final List<QuadEmitter.Quad> quads;

    Mesh(List<QuadEmitter.Quad> quads) {
        this.quads = List.copyOf(quads);
    }

    /** Emits every quad through the emitter. */
    public void outputTo(QuadEmitter emitter) {
        for (QuadEmitter.Quad quad : quads) emitter.copyFrom(quad).emit();
    }
}
