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

    // Added for the Ultra portal terrain: each quad seen through a read-only view.
    /** Hands a view of each quad to the consumer, in order. */
    public void forEach(java.util.function.Consumer<QuadView> action) {
        for (QuadEmitter.Quad quad : quads) {
            action.accept(new QuadView() {
                public float u(int vertex) { return quad.u[vertex]; }
                public float v(int vertex) { return quad.v[vertex]; }
                public net.minecraft.class_2350 cullFace() { return quad.cullFace; }

                // Packs the vertices as vanilla does: x, y, z, colour, u, v, light, normal (8 ints a vertex).
                public net.minecraft.class_777 toBakedQuad(net.minecraft.class_1058 sprite) {
                    int[] data = new int[32];
                    for (int i = 0; i < 4; i++) {
                        int at = i * 8;
                        data[at] = Float.floatToRawIntBits(quad.x[i]);
                        data[at + 1] = Float.floatToRawIntBits(quad.y[i]);
                        data[at + 2] = Float.floatToRawIntBits(quad.z[i]);
                        data[at + 3] = quad.color[i];
                        data[at + 4] = Float.floatToRawIntBits(quad.u[i]);
                        data[at + 5] = Float.floatToRawIntBits(quad.v[i]);
                        data[at + 6] = quad.lightmap[i];
                    }
                    return new net.minecraft.class_777(data, quad.cullFace == null ? net.minecraft.class_2350.field_11036 : quad.cullFace, sprite);
                }
            });
        }
    }
}
