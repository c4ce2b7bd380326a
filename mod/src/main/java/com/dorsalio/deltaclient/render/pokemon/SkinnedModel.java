/*
 * Flattens a Cobblemon model's part tree into arrays that index bones in visit order. Each part
 * becomes a bone with a parent index, and its cubes' polygons are appended as quads, each with one
 * normal plus per-vertex positions and uvs. bake walks the model's root part and also records
 * which bone each locator sits on. bakeParts walks several roots, and ofQuads wraps ready-made
 * arrays as a single bone. Builder gathers everything in growable float lists, and the constructor
 * derives the quad and vertex counts from the normals array.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.cobblemon.mod.common.client.render.models.blockbench.LocatorAccess;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_630;

/**
 * A model part hierarchy baked into flat per-bone quad lists, with
 * positions in block units (model units / 16).
 */
public final class SkinnedModel {

    /**
     * Bones in depth-first visit order, so a parent's index is always lower than its children's.
     */
    final class_630[] parts;

    /** Parent bone index (-1 = root of the model) for each bone. */
    final int[] parent;
    final int boneCount;
    /** x,y,z per vertex. */
    final float[] positions;
    /** u,v per vertex. */
    final float[] uvs;

    /** x,y,z normal per quad. */
    final float[] quadNormals;
    /**
     * bone -> first quad, with a trailing total, for every bone (boxless
     * ones get zero-length slices).
     */
    final int[] boneQuadStart;
    /**
     * quadCount is the normals length over three, and vertexCount counts four vertices per quad;
     * e.g. 30 normal floats give 10 quads and 40 vertices.
     */
    final int quadCount;
    final int vertexCount;

    /** Locator names and the index of the bone each one sits on. */
    final String[] locatorNames;
    /**
     * Parallel to locatorNames: entry i is the bone index for name i.
     */
    final int[] locatorBones;

    /** The GPU copy of this mesh, if one has been built. */
    Object gpuMesh;

    /** Cached rest-pose data. */
    float[] restMatrices;
    boolean[] restDrawn;
    /** -1 = never computed. */
    int restBase = -1;
    int restPass = -1;

    private SkinnedModel(List<class_630> parts, int[] parent,
                         float[] positions, float[] uvs, float[] quadNormals,
                         int[] boneQuadStart,
                         String[] locatorNames, int[] locatorBones) {
        this.parts = parts.toArray(new class_630[0]);
        this.parent = parent;
        this.boneCount = this.parts.length;
        this.positions = positions;
        this.uvs = uvs;
        this.quadNormals = quadNormals;
        this.boneQuadStart = boneQuadStart;
        this.quadCount = quadNormals.length / 3;
        this.vertexCount = quadCount * 4;
        this.locatorNames = locatorNames;
        this.locatorBones = locatorBones;
    }

    public int boneCount() {
        return boneCount;
    }

    public int vertexCount() {
        return vertexCount;
    }

    /** Bake {@code model}'s whole part hierarchy together with its locators;
     *  null if its root is not a model part. */
    static SkinnedModel bake(PosableModel model) {
        Bone rootBone = model.getRootPart();
        // Returns null when the root bone is not a class_630, since the tree walk handles only
        // those.
        if (!(rootBone instanceof class_630 root)) return null;
        Builder builder = new Builder();
        builder.visit(root, -1);

        int bones = builder.parts.size();
        int[] parent = new int[bones];
        for (int i = 0; i < bones; i++) parent[i] = builder.parents.get(i);
        int[] quadStart = new int[bones + 1];
        for (int i = 0; i < bones; i++) quadStart[i] = builder.quadStarts.get(i);
        // The trailing entry holds the total quad count, so bone i's quads run from quadStart[i]
        // to quadStart[i+1]. For example, a root with 2 quads, a boxless child and a grandchild
        // with 3 give {0, 2, 2, 5}.
        quadStart[bones] = builder.quadNormals.size / 3;

        List<String> names = new ArrayList<>();
        List<Integer> locBones = new ArrayList<>();
        LocatorAccess access = model.locatorAccess;
        // Without locator access the model gets no locators.
        if (access != null) builder.flattenLocators(access, names, locBones);
        int[] locatorBones = new int[locBones.size()];
        for (int i = 0; i < locatorBones.length; i++) locatorBones[i] = locBones.get(i);

        return new SkinnedModel(builder.parts, parent,
                builder.positions.toArray(), builder.uvs.toArray(),
                builder.quadNormals.toArray(), quadStart,
                names.toArray(new String[0]), locatorBones);
    }

    /** Bake several part trees, with no locators; null if they hold no bones. */
    static SkinnedModel bakeParts(List<class_630> roots) {
        Builder builder = new Builder();
        // Every root gets parent -1, so several independent trees share one bone array.
        for (class_630 root : roots) builder.visit(root, -1);
        int bones = builder.parts.size();
        // An empty roots list yields no bones and so no model.
        if (bones == 0) return null;
        int[] parent = new int[bones];
        for (int i = 0; i < bones; i++) parent[i] = builder.parents.get(i);
        int[] quadStart = new int[bones + 1];
        for (int i = 0; i < bones; i++) quadStart[i] = builder.quadStarts.get(i);
        quadStart[bones] = builder.quadNormals.size / 3;
        return new SkinnedModel(builder.parts, parent,
                builder.positions.toArray(), builder.uvs.toArray(),
                builder.quadNormals.toArray(), quadStart,
                new String[0], new int[0]);
    }

    /** One bone carrying every quad. */
    static SkinnedModel ofQuads(class_630 bone, float[] positions, float[] uvs, float[] quadNormals) {
        List<class_630> parts = new ArrayList<>(1);
        parts.add(bone);
        int quads = quadNormals.length / 3;
        // A single root bone whose slice covers quads 0 up to quads.
        return new SkinnedModel(parts, new int[] { -1 },
                positions, uvs, quadNormals, new int[] { 0, quads },
                new String[0], new int[0]);
    }

    private static final class Builder {
        final List<class_630> parts = new ArrayList<>();
        final List<Integer> parents = new ArrayList<>();
        final List<Integer> quadStarts = new ArrayList<>();
        /**
         * Maps part to bone index by identity; flattenLocators uses it to resolve locators to
         * bones.
         */
        final Map<class_630, Integer> index = new IdentityHashMap<>();
        final FloatList positions = new FloatList(1024);
        final FloatList uvs = new FloatList(1024);
        /** ONE normal per quad. */
        final FloatList quadNormals = new FloatList(256);

        void visit(class_630 part, int parentIndex) {
            // The index is taken before the children are visited, which keeps every parent index
            // below its children's.
            int self = parts.size();
            parts.add(part);
            parents.add(parentIndex);
            index.put(part, self);
            // Records where this bone's quads begin before any are added; a boxless part gets an
            // empty slice.
            quadStarts.add(quadNormals.size / 3);
            for (class_630.class_628 cube : part.field_3663) {
                for (class_630.class_593 polygon : cube.field_3649) {
                    quadNormals.add(polygon.field_21618.x(),
                            polygon.field_21618.y(), polygon.field_21618.z());
                    for (class_630.class_618 vertex : polygon.field_3502) {
                        // Positions are divided by 16 into block units; e.g. 8 becomes 0.5.
                        positions.add(
                                vertex.field_3605.x() / 16f,
                                vertex.field_3605.y() / 16f,
                                vertex.field_3605.z() / 16f);
                        uvs.add(vertex.field_3604, vertex.field_3603);
                    }
                }
            }
            for (class_630 child : part.field_3661.values()) {
                visit(child, self);
            }
        }

        void flattenLocators(LocatorAccess access, List<String> names, List<Integer> bones) {
            for (Map.Entry<String, Bone> locator : access.getLocators().entrySet()) {
                // Locators that are not on a baked part are skipped.
                Integer bone = locator.getValue() instanceof class_630
                        ? index.get((class_630) locator.getValue()) : null;
                if (bone == null) continue;
                names.add(locator.getKey());
                bones.add(bone);
            }
            // Recurses into child accesses so nested locators are added to the same lists after
            // their parent's.
            for (LocatorAccess child : access.getChildren()) {
                flattenLocators(child, names, bones);
            }
        }
    }

    private static final class FloatList {
        float[] data;
        int size;

        FloatList(int capacity) {
            this.data = new float[capacity];
        }

        void add(float a, float b) {
            ensure(2);
            data[size++] = a;
            data[size++] = b;
        }

        void add(float a, float b, float c) {
            ensure(3);
            data[size++] = a;
            data[size++] = b;
            data[size++] = c;
        }

        private void ensure(int extra) {
            if (size + extra > data.length) {
                // Grows to double the capacity, or further if that is still short; e.g. a
                // 1024-float list with 1023 used becomes 2048 when 3 are added.
                float[] grown = new float[Math.max(data.length * 2, size + extra)];
                System.arraycopy(data, 0, grown, 0, size);
                data = grown;
            }
        }

        float[] toArray() {
            // Copies only the used part, so the result's length is exactly size.
            float[] out = new float[size];
            System.arraycopy(data, 0, out, 0, size);
            return out;
        }
    }
}
