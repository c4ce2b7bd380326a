/*
 * Applies a BonePalette and an entity pose to a SkinnedModel's per-quad geometry on the CPU, then
 * streams the result as vertices. skin must run before write: it stores the model and fills the
 * position, normal and quadDrawn buffers that write reads. write emits only the quads skin marked
 * as drawn. Buffers are instance fields that are reused and only grow, so a skinner holds one
 * skinned result at a time.
 */
package com.dorsalio.deltaclient.render.pokemon;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * CPU skinning of a {@link SkinnedModel}: every quad of a drawn bone has its four corners moved
 * through the pose and bone matrices and its normal through the pose normal matrix and the bone's
 * cofactor matrix. Quads of bones that are not drawn are skipped.
 */
public final class CpuSkinner {
    /**
     * Four corners of three floats each per quad, so the initial sizes fit 1024 quads; normals
     * hold one per quad.
     */
    private float[] positions = new float[12 * 1024];
    private float[] normals = new float[3 * 1024];
    private boolean[] quadDrawn = new boolean[1024];

    private SkinnedModel skinned;

    /** Transforms every drawn quad through the bone palette and the entity pose. */
    public void skin(BonePalette palette, class_4587.class_4665 pose) {
        var skinned = this.skinned = palette.model;
        // Grows to exactly the size needed. Old contents are dropped, since every drawn quad is
        // rewritten.
        if (positions.length < skinned.vertexCount * 3) {
            positions = new float[skinned.vertexCount * 3];
        }
        // quadDrawn grows together with normals because both are indexed by quad.
        if (normals.length < skinned.quadCount * 3) {
            normals = new float[skinned.quadCount * 3];
            quadDrawn = new boolean[skinned.quadCount];
        }
        // fetch the pose matrix rows once
        Matrix4f m = pose.method_23761();
        // JOML's mCR accessors name column then row, so mx0..mx3 is the pose's first row, my the
        // second and mz the third.
        float mx0 = m.m00(), mx1 = m.m10(), mx2 = m.m20(), mx3 = m.m30(),
                my0 = m.m01(), my1 = m.m11(), my2 = m.m21(), my3 = m.m31(),
                mz0 = m.m02(), mz1 = m.m12(), mz2 = m.m22(), mz3 = m.m32();
        Matrix3f n = pose.method_23762();
        float nx0 = n.m00(), nx1 = n.m10(), nx2 = n.m20(),
                ny0 = n.m01(), ny1 = n.m11(), ny2 = n.m21(),
                nz0 = n.m02(), nz1 = n.m12(), nz2 = n.m22();

        var bones = palette.matrices;
        var drawBone = palette.drawn;
        var positions = skinned.positions;
        var normals = skinned.quadNormals;
        var outP = this.positions;
        var outN = this.normals;
        var start = skinned.boneQuadStart;
        // boneQuadStart has boneCount + 1 entries; bone b owns quads from start[b] up to, but not
        // including, start[b + 1].
        for (int bone = 0; bone < skinned.boneCount; bone++) {
            int q0 = start[bone], q1 = start[bone + 1];
            if (q0 == q1) continue;
            boolean drawn = drawBone[bone];
            // Flags are set before the hidden check, so write skips a hidden bone's quads even if
            // an earlier skin drew them.
            for (int q = q0; q < q1; q++) quadDrawn[q] = drawn;
            // quads of hidden bones are neither transformed nor written
            if (!drawn) continue;

            int o = bone * 12;
            float b0 = bones[o], b1 = bones[o + 1], b2 = bones[o + 2], b3 = bones[o + 3],
                    b4 = bones[o + 4], b5 = bones[o + 5], b6 = bones[o + 6], b7 = bones[o + 7],
                    b8 = bones[o + 8], b9 = bones[o + 9], b10 = bones[o + 10], b11 = bones[o + 11];
            // pose * bone, applied to positions
            float s0 = mx0 * b0 + mx1 * b4 + mx2 * b8;
            float s1 = mx0 * b1 + mx1 * b5 + mx2 * b9;
            float s2 = mx0 * b2 + mx1 * b6 + mx2 * b10;
            float s3 = mx0 * b3 + mx1 * b7 + mx2 * b11 + mx3;
            float s4 = my0 * b0 + my1 * b4 + my2 * b8;
            float s5 = my0 * b1 + my1 * b5 + my2 * b9;
            float s6 = my0 * b2 + my1 * b6 + my2 * b10;
            float s7 = my0 * b3 + my1 * b7 + my2 * b11 + my3;
            float s8 = mz0 * b0 + mz1 * b4 + mz2 * b8;
            float s9 = mz0 * b1 + mz1 * b5 + mz2 * b9;
            float s10 = mz0 * b2 + mz1 * b6 + mz2 * b10;
            float s11 = mz0 * b3 + mz1 * b7 + mz2 * b11 + mz3;
            // cofactor matrix of the bone's linear part, negated when the bone mirrors, so normals
            // follow non-uniform scale and keep their side
            float x00 = b5 * b10 - b9 * b6;
            float x10 = b9 * b2 - b1 * b10;
            float x20 = b1 * b6 - b5 * b2;
            float x01 = b6 * b8 - b10 * b4;
            float x11 = b10 * b0 - b2 * b8;
            float x21 = b2 * b4 - b6 * b0;
            float x02 = b4 * b9 - b8 * b5;
            float x12 = b8 * b1 - b0 * b9;
            float x22 = b0 * b5 - b4 * b1;
            // Determinant expanded along the first column. Example: a bone with scale -1 on x
            // gives cofactors diag(1,-1,-1) and det -1; negating them gives diag(-1,1,1), which
            // mirrors normals the same way as the geometry.
            float det = b0 * x00 + b4 * x10 + b8 * x20;
            if (det < 0f) {
                x00 = -x00;
                x01 = -x01;
                x02 = -x02;
                x10 = -x10;
                x11 = -x11;
                x12 = -x12;
                x20 = -x20;
                x21 = -x21;
                x22 = -x22;
            }
            // pose normal matrix * cofactor, applied to normals
            float d00 = nx0 * x00 + nx1 * x10 + nx2 * x20;
            float d01 = nx0 * x01 + nx1 * x11 + nx2 * x21;
            float d02 = nx0 * x02 + nx1 * x12 + nx2 * x22;
            float d10 = ny0 * x00 + ny1 * x10 + ny2 * x20;
            float d11 = ny0 * x01 + ny1 * x11 + ny2 * x21;
            float d12 = ny0 * x02 + ny1 * x12 + ny2 * x22;
            float d20 = nz0 * x00 + nz1 * x10 + nz2 * x20;
            float d21 = nz0 * x01 + nz1 * x11 + nz2 * x21;
            float d22 = nz0 * x02 + nz1 * x12 + nz2 * x22;

            for (int q = q0; q < q1; q++) {
                // rotate, normalize, store
                int qn = q * 3;
                float x = normals[qn], y = normals[qn + 1], z = normals[qn + 2];
                float vx = d00 * x + d01 * y + d02 * z;
                float vy = d10 * x + d11 * y + d12 * z;
                float vz = d20 * x + d21 * y + d22 * z;
                // A zero-length normal, such as one from a zero scale, is stored as zero instead
                // of dividing by zero.
                float r = vx * vx + vy * vy + vz * vz;
                if (r > 0f) {
                    r = (float) (1.0 / Math.sqrt(r));
                    vx *= r;
                    vy *= r;
                    vz *= r;
                }
                outN[qn] = vx;
                outN[qn + 1] = vy;
                outN[qn + 2] = vz;
                // this quad's four corners
                for (int v = q * 12, vEnd = v + 12; v < vEnd; v += 3) {
                    x = positions[v];
                    y = positions[v + 1];
                    z = positions[v + 2];
                    outP[v] = s0 * x + s1 * y + s2 * z + s3;
                    outP[v + 1] = s4 * x + s5 * y + s6 * z + s7;
                    outP[v + 2] = s8 * x + s9 * y + s10 * z + s11;
                }
            }
        }
    }

    /**
     * Writes the four vertices of every drawn quad from the buffers {@link #skin} filled.
     * Returns the number of vertices written.
     */
    public int write(class_4588 consumer, int color, int light, int overlay) {
        var skinned = this.skinned;
        // Positions are indexed by vertex as (q*4+v)*3 and uvs as vertex*2, matching the layout
        // that skin filled.
        float[] p = positions, n = normals, uvs = skinned.uvs;
        boolean[] drawn = quadDrawn;
        int vertices = 0;
        for (int q = 0, count = skinned.quadCount; q < count; q++) {
            if (!drawn[q]) continue;
            int qn = q * 3;
            // The quad's single normal is repeated on all four vertices, so each quad is shaded
            // flat.
            float nx = n[qn], ny = n[qn + 1], nz = n[qn + 2];
            for (int v = q * 4, vEnd = v + 4; v < vEnd; v++) {
                int pi = v * 3, ui = v * 2;
                consumer.method_23919(p[pi], p[pi + 1], p[pi + 2], color, uvs[ui], uvs[ui + 1],
                        overlay, light, nx, ny, nz);
            }
            vertices += 4;
        }
        // The running stat and the return value both count only the corners of drawn quads.
        com.dorsalio.deltaclient.render.pokemon.PokemonRenderStats.verticesWritten += vertices;
        return vertices;
    }
}
