// Stand-in for Minecraft's class_630 (a model part: a pivot, a rotation, a scale, cubes and named
// children): only the members this mod calls. Drawing does nothing here.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class class_630 implements com.cobblemon.mod.common.client.render.models.blockbench.Bone {
    /** Pivot. */
    public float field_3657;
    public float field_3656;
    public float field_3655;
    /** Rotation in radians about x (pitch), y (yaw) and z. */
    public float field_3654;
    public float field_3675;
    public float field_3674;
    /** Scale. */
    public float field_37938 = 1f;
    public float field_37939 = 1f;
    public float field_37940 = 1f;
    /** Whether the part and its children are drawn. */
    public boolean field_3665 = true;
    /** The cubes. */
    public final List<class_628> field_3663;
    /** The children by name. */
    public final Map<String, class_630> field_3661;

    /** The layer this part was baked from (null for a part built from cubes and children). */
    public final class_5601 layer;

    public class_630(List<class_628> cubes, Map<String, class_630> children) {
        this.field_3663 = cubes;
        this.field_3661 = children;
        this.layer = null;
    }

    public class_630(class_5601 layer) {
        this.field_3663 = List.of();
        this.field_3661 = Map.of();
        this.layer = layer;
    }

    /** Takes the other part's transform. */
    public void method_17138(class_630 other) {
        field_3674 = other.field_3674;
    }

    /** The named child; a missing one throws. */
    public class_630 method_32086(String name) {
        class_630 child = field_3661.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Whether the part has the named child. */
    public boolean method_41919(String name) {
        return field_3661.containsKey(name);
    }

    // Added for PoserJsonTrim.
    /** The children by name, as posable bones. */
    @Override
    public Map<String, com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone> getChildren() {
        return java.util.Collections.unmodifiableMap(field_3661);
    }

    /** Draws the part into the consumer: nothing is drawn here. */
    public void method_22699(class_4587 matrices, class_4588 consumer, int light, int overlay, int color) {
    }

    /** Draws the part as a bone of a posable model. */
    @Override
    public void render(com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext context, class_4587 stack, class_4588 buffer, int packedLight, int packedOverlay, int color) {
        method_22699(stack, buffer, packedLight, packedOverlay, color);
    }

    // Added for the Pokemon batcher (render.pokemon.SkinnedModel, BonePalette).
    /** Whether drawing the part itself is skipped (its children still draw). */
    public boolean field_38456;

    // Added for the Bedrock models (the cubes, their faces and vertices, in model pixels).
    /** A box: its bounds and its six faces. */
    public static class class_628 {
        public final float field_3645;
        public final float field_3644;
        public final float field_3643;
        public final float field_3648;
        public final float field_3647;
        public final float field_3646;
        /** The faces. */
        public final class_593[] field_3649;

        /** A box of the given faces; its bounds are those of their vertices. */
        public class_628(class_593[] polygons) {
            float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            float[] hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (class_593 face : polygons) {
                for (class_618 vertex : face.field_3502) {
                    float[] p = {vertex.field_3605.x, vertex.field_3605.y, vertex.field_3605.z};
                    for (int i = 0; i < 3; i++) {
                        lo[i] = Math.min(lo[i], p[i]);
                        hi[i] = Math.max(hi[i], p[i]);
                    }
                }
            }
            field_3645 = lo[0];
            field_3644 = lo[1];
            field_3643 = lo[2];
            field_3648 = hi[0];
            field_3647 = hi[1];
            field_3646 = hi[2];
            this.field_3649 = polygons;
        }

        /**
         * A box grown by the extras on each side, its faces mapped onto a texture of the given size
         * from (u, v): the two y faces side by side in the top row, below them the x and z faces.
         * Every face is built and mirroring is not applied.
         */
        public class_628(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ,
                         float extraX, float extraY, float extraZ, boolean mirror, float textureWidth, float textureHeight,
                         java.util.Set<class_2350> faces) {
            this(x - extraX, y - extraY, z - extraZ, sizeX + 2 * extraX, sizeY + 2 * extraY, sizeZ + 2 * extraZ);
            float[] lo = {field_3645, field_3644, field_3643};
            float[] hi = {field_3648, field_3647, field_3646};
            // Per face (-x, +x, -y, +y, -z, +z): the rectangle's corner on the texture and its width and height.
            float[][] rects = {
                {0, sizeZ, sizeZ, sizeY}, {sizeZ + sizeX, sizeZ, sizeZ, sizeY},
                {sizeZ, 0, sizeX, sizeZ}, {sizeZ + sizeX, 0, sizeX, sizeZ},
                {sizeZ, sizeZ, sizeX, sizeY}, {2 * sizeZ + sizeX, sizeZ, sizeX, sizeY},
            };
            for (int i = 0; i < 6; i++) {
                int axis = i / 2;
                int uAxis = axis == 0 ? 2 : 0;
                int vAxis = axis == 1 ? 2 : 1;
                class_618[] vertices = field_3649[i].field_3502;
                for (int c = 0; c < vertices.length; c++) {
                    float[] p = {vertices[c].field_3605.x, vertices[c].field_3605.y, vertices[c].field_3605.z};
                    float su = hi[uAxis] > lo[uAxis] ? (p[uAxis] - lo[uAxis]) / (hi[uAxis] - lo[uAxis]) : 0f;
                    float sv = hi[vAxis] > lo[vAxis] ? (p[vAxis] - lo[vAxis]) / (hi[vAxis] - lo[vAxis]) : 0f;
                    vertices[c] = vertices[c].method_2837((u + rects[i][0] + su * rects[i][2]) / textureWidth,
                            (v + rects[i][1] + sv * rects[i][3]) / textureHeight);
                }
            }
        }

        /** A box from its lowest corner and size; each face is a quad facing out along one axis. */
        public class_628(float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
            field_3645 = x;
            field_3644 = y;
            field_3643 = z;
            field_3648 = x + sizeX;
            field_3647 = y + sizeY;
            field_3646 = z + sizeZ;
            float[] lo = {field_3645, field_3644, field_3643};
            float[] hi = {field_3648, field_3647, field_3646};
            field_3649 = new class_593[6];
            for (int axis = 0; axis < 3; axis++) {
                int u = (axis + 1) % 3;
                int v = (axis + 2) % 3;
                for (int side = 0; side < 2; side++) {
                    class_618[] vertices = new class_618[4];
                    for (int corner = 0; corner < 4; corner++) {
                        float[] p = new float[3];
                        p[axis] = side == 0 ? lo[axis] : hi[axis];
                        p[u] = (corner & 1) == 0 ? lo[u] : hi[u];
                        p[v] = (corner & 2) == 0 ? lo[v] : hi[v];
                        vertices[corner] = new class_618(new org.joml.Vector3f(p[0], p[1], p[2]), 0f, 0f);
                    }
                    float[] n = new float[3];
                    n[axis] = side == 0 ? -1f : 1f;
                    field_3649[axis * 2 + side] = new class_593(vertices, new org.joml.Vector3f(n[0], n[1], n[2]));
                }
            }
        }
    }

    /** A face: its vertices and its normal. */
    public static class class_593 {
        public final class_618[] field_3502;
        public final org.joml.Vector3f field_21618;

        public class_593(class_618[] vertices, org.joml.Vector3f normal) {
            this.field_3502 = vertices;
            this.field_21618 = normal;
        }

        // Added for ModelPartPolygonMixin.
        /**
         * A face of a baked cube facing the direction; its texture rectangle and mirroring are not
         * kept here.
         */
        public class_593(class_618[] vertices, float u1, float v1, float u2, float v2, float textureWidth, float textureHeight,
                         boolean mirror, class_2350 direction) {
            this.field_3502 = vertices;
            this.field_21618 = new org.joml.Vector3f(direction.method_10148(), direction.method_10164(), direction.method_10165());
        }
    }

    /** A vertex: its position and texture coordinates. */
    public static class class_618 {
        public final org.joml.Vector3f field_3605;
        public final float field_3604;
        public final float field_3603;

        public class_618(org.joml.Vector3f pos, float u, float v) {
            this.field_3605 = pos;
            this.field_3604 = u;
            this.field_3603 = v;
        }

        /** The same position with other texture coordinates. */
        public class_618 method_2837(float u, float v) {
            return new class_618(field_3605, u, v);
        }
    }

    /** Draws the part untinted. */
    public void method_22698(class_4587 matrices, class_4588 consumer, int light, int overlay) {
        method_22699(matrices, consumer, light, overlay, -1);
    }

    // Added for the cosmetic layers and the tail physics.
    /** Moves the stack onto the part: to its pivot (in sixteenths), turned by its rotation and scaled. */
    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f);
        if (field_3675 != 0f || field_3654 != 0f || field_3674 != 0f) {
            matrices.method_22907(new org.joml.Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        if (field_37938 != 1f || field_37939 != 1f || field_37940 != 1f) {
            matrices.method_22905(field_37938, field_37939, field_37940);
        }
    }

    /** Sets the rotation about x, y and z, in radians. */
    public void method_33425(float x, float y, float z) {
        field_3654 = x;
        field_3675 = y;
        field_3674 = z;
    }
}
