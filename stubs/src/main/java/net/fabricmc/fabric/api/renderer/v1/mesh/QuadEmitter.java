// Stand-in for Fabric API's QuadEmitter (builds one quad at a time and emits it): only the members
// this mod calls. The stand-in's emitter hands each emitted quad to its sink and starts a new one.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import java.util.function.Consumer;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.minecraft.class_2350;
import net.minecraft.class_777;

public class QuadEmitter {
    /** An emitted quad: four vertices of position, texture, colour and light; its material and cull face. */
    public static final class Quad {
        public final float[] x = new float[4], y = new float[4], z = new float[4], u = new float[4], v = new float[4];
        public final int[] color = {-1, -1, -1, -1};
        public final int[] lightmap = new int[4];
        public RenderMaterial material;
        public class_2350 cullFace;
        /** The tint index (-1: untinted). */
        public int colorIndex = -1;

        Quad copy() {
            Quad copy = new Quad();
            for (int i = 0; i < 4; i++) {
                copy.x[i] = x[i]; copy.y[i] = y[i]; copy.z[i] = z[i]; copy.u[i] = u[i]; copy.v[i] = v[i];
                copy.color[i] = color[i]; copy.lightmap[i] = lightmap[i];
            }
            copy.material = material;
            copy.cullFace = cullFace;
            copy.colorIndex = colorIndex;
            return copy;
        }
    }

    private final Consumer<Quad> sink;
    private Quad quad = new Quad();

    public QuadEmitter(Consumer<Quad> sink) {
        this.sink = sink;
    }

    /** Takes a vanilla quad's vertices (x, y, z, colour, u, v, light at ints 0, 1, 2, 3, 4, 5, 6 of an 8-int stride). */
    public QuadEmitter fromVanilla(class_777 vanilla, RenderMaterial material, class_2350 cullFace) {
        int[] data = vanilla.method_3357();
        int stride = data.length / 4;
        for (int i = 0; i < 4; i++) {
            int at = i * stride;
            quad.x[i] = Float.intBitsToFloat(data[at]);
            quad.y[i] = Float.intBitsToFloat(data[at + 1]);
            quad.z[i] = Float.intBitsToFloat(data[at + 2]);
            quad.color[i] = data[at + 3];
            quad.u[i] = Float.intBitsToFloat(data[at + 4]);
            quad.v[i] = Float.intBitsToFloat(data[at + 5]);
            quad.lightmap[i] = data[at + 6];
        }
        quad.material = material;
        quad.cullFace = cullFace;
        quad.colorIndex = vanilla.method_3359();
        return this;
    }

    /** Copies a quad in. */
    QuadEmitter copyFrom(Quad other) {
        quad = other.copy();
        return this;
    }

    public float x(int vertex) { return quad.x[vertex]; }
    public float y(int vertex) { return quad.y[vertex]; }
    public float z(int vertex) { return quad.z[vertex]; }
    public float u(int vertex) { return quad.u[vertex]; }
    public float v(int vertex) { return quad.v[vertex]; }

    public QuadEmitter pos(int vertex, float x, float y, float z) {
        quad.x[vertex] = x;
        quad.y[vertex] = y;
        quad.z[vertex] = z;
        return this;
    }

    public QuadEmitter uv(int vertex, float u, float v) {
        quad.u[vertex] = u;
        quad.v[vertex] = v;
        return this;
    }

    public QuadEmitter color(int vertex, int color) {
        quad.color[vertex] = color;
        return this;
    }

    public QuadEmitter lightmap(int vertex, int lightmap) {
        quad.lightmap[vertex] = lightmap;
        return this;
    }

    /** Hands the quad on and starts a new one. */
    public QuadEmitter emit() {
        boolean kept = true;
        for (var transform : transforms) kept &= transform.transform(this);
        if (kept) sink.accept(quad);
        quad = new Quad();
        return this;
    }

    // Added for CaveOreModels: tint index, colour read-back and the context's transforms.
    /** The transforms pushed on the render context, innermost first. */
    public final java.util.ArrayDeque<net.fabricmc.fabric.api.renderer.v1.render.RenderContext.QuadTransform> transforms = new java.util.ArrayDeque<>();

    public int colorIndex() { return quad.colorIndex; }

    public QuadEmitter colorIndex(int colorIndex) {
        quad.colorIndex = colorIndex;
        return this;
    }

    public int color(int vertex) { return quad.color[vertex]; }
}
