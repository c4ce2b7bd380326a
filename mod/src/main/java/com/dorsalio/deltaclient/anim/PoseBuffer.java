/*
 * Holds one pose for every part in a BoneLayout as parallel arrays indexed by slot, so animations
 * can be blended without writing to the parts themselves. A pose starts from reset or resetFrom.
 * It then gathers additive translation and rotation and multiplicative scale through
 * applyTransformation, addRotation or the sink. Finally applyTo writes it back to the parts.
 * captureFrom and applyTo move values between a part array and the buffers in slot order, lerp and
 * copyFrom combine buffers of the same layout, and capture fills the ten-floats-per-part defaults
 * array that reset reads.
 */
package com.dorsalio.deltaclient.anim;

import com.cobblemon.mod.common.client.render.models.blockbench.pose.ModelPartTransformation;

import net.minecraft.class_630;

/**
 * Flat float buffers keyed by the {@link BoneLayout}: three floats per part for position,
 * rotation and scale, plus one visibility flag. Translations and rotations add, scale
 * multiplies, and visibility is overwritten.
 */
public final class PoseBuffer {

    /**
     * Slot i in every array belongs to the part at index i of this layout; array sizes are fixed
     * from its size at construction.
     */
    BoneLayout layout;
    /**
     * Three floats per slot at offset slot * 3, so slot 2 uses indices 6 to 8; rot and scl use the
     * same stride.
     */
    final float[] pos;
    final float[] rot;
    final float[] scl;
    final boolean[] vis;
    /**
     * NaN compares unequal to every double, itself included, so any equality test against this
     * stamp fails until a time is assigned; copyFrom carries it over.
     */
    public double evaluatedAt = Double.NaN;

    public PoseBuffer(BoneLayout layout) {
        this.layout = layout;
        int n = layout.size();
        this.pos = new float[n * 3];
        this.rot = new float[n * 3];
        this.scl = new float[n * 3];
        this.vis = new boolean[n];
    }

    public BoneLayout layout() {
        return layout;
    }

    /** Resets every slot to the layout's compiled default pose. */
    public void reset() {
        // The defaults array uses ten floats per part: nine transform values in the same order as
        // the buffers, then visibility as 1 or 0, which is the form capture writes.
        float[] d = layout.defaults;
        int n = vis.length;
        for (int i = 0; i < n; i++) {
            // For part 2, o is 20 in the defaults and t is 6 in the buffers.
            int o = i * 10;
            int t = i * 3;
            pos[t] = d[o];
            pos[t + 1] = d[o + 1];
            pos[t + 2] = d[o + 2];
            rot[t] = d[o + 3];
            rot[t + 1] = d[o + 4];
            rot[t + 2] = d[o + 5];
            scl[t] = d[o + 6];
            scl[t + 1] = d[o + 7];
            scl[t + 2] = d[o + 8];
            // Any non-zero float counts as visible.
            vis[i] = d[o + 9] != 0;
        }
    }

    /**
     * Like {@link #reset()}, but parts the layout does not mark as touched take the part's
     * live pose instead of the compiled default.
     */
    public void resetFrom(BoneLayout layout) {
        // Starts from defaults so touched parts keep the compiled values; the loop below
        // overwrites only the untouched ones.
        reset();
        class_630[] parts = layout.parts;
        boolean[] touched = layout.touched;
        // Iterates the argument layout's parts and flags, which assumes it has the same slot order
        // as this buffer's own layout.
        for (int i = 0; i < parts.length; i++) {
            if (touched[i]) continue;
            class_630 p = parts[i];
            int t = i * 3;
            pos[t] = p.field_3657;
            pos[t + 1] = p.field_3656;
            pos[t + 2] = p.field_3655;
            rot[t] = p.field_3654;
            rot[t + 1] = p.field_3675;
            rot[t + 2] = p.field_3674;
            scl[t] = p.field_37938;
            scl[t + 1] = p.field_37939;
            scl[t + 2] = p.field_37940;
            vis[i] = p.field_3665;
        }
    }

    /** Adds position and rotation, scales toward the target scale, and sets visibility if given. */
    public void applyTransformation(ModelPartTransformation transformation, float intensity) {
        // Looks up the slot by part; a part outside the layout leaves the whole buffer unchanged.
        int i = layout.indexOf(transformation.getModelPart());
        if (i < 0) return; // part not in this layout
        float[] position = transformation.getPosition();
        float[] rotation = transformation.getRotation();
        float[] scale = transformation.getScale();
        int t = i * 3;
        pos[t] += position[0] * intensity;
        pos[t + 1] += position[1] * intensity;
        pos[t + 2] += position[2] * intensity;
        rot[t] += rotation[0] * intensity;
        rot[t + 1] += rotation[1] * intensity;
        rot[t + 2] += rotation[2] * intensity;
        // The factor equals 1 + (scale - 1) * intensity. Scale 1.5 at intensity 0.5 gives 1.25,
        // and scale 0.5 at intensity 1 gives 0.5. Scale 1 gives signum 0 and factor 1, leaving the
        // slot as it is.
        scl[t] *= 1f + Math.abs(1f - scale[0]) * intensity * Math.signum(scale[0] - 1f);
        scl[t + 1] *= 1f + Math.abs(1f - scale[1]) * intensity * Math.signum(scale[1] - 1f);
        scl[t + 2] *= 1f + Math.abs(1f - scale[2]) * intensity * Math.signum(scale[2] - 1f);
        // Null visibility leaves the slot's visibility alone; a given value is set outright and
        // not weighted by intensity.
        if (transformation.getVisibility() != null) {
            vis[i] = BoneLayout.literalValue(transformation.getVisibility());
        }
    }

    /** Adds an X/Y rotation to the part's slot, if the part is in the layout. */
    public void addRotation(class_630 part, float x, float y) {
        int i = layout.indexOf(part);
        if (i < 0) return;
        // The Z rotation at offset 2 is left untouched.
        rot[i * 3] += x;
        rot[i * 3 + 1] += y;
    }

    // ---- translate between the part tree and the buffers ----

    /** Full part tree -> ALL slots. */
    public void captureFrom(class_630[] parts) {
        // Loops over the argument's length, so parts must not be longer than the layout or
        // indexing past the arrays throws.
        for (int i = 0; i < parts.length; i++) {
            class_630 p = parts[i];
            int t = i * 3;
            pos[t] = p.field_3657;
            pos[t + 1] = p.field_3656;
            pos[t + 2] = p.field_3655;
            rot[t] = p.field_3654;
            rot[t + 1] = p.field_3675;
            rot[t + 2] = p.field_3674;
            scl[t] = p.field_37938;
            scl[t + 1] = p.field_37939;
            scl[t + 2] = p.field_37940;
            vis[i] = p.field_3665;
        }
    }

    /** Full part tree <- ALL slots. */
    public void applyTo(class_630[] parts) {
        // Writes every slot back, overwriting whatever the parts held, including parts no
        // animation wrote to.
        for (int i = 0; i < parts.length; i++) {
            class_630 p = parts[i];
            int t = i * 3;
            p.field_3657 = pos[t];
            p.field_3656 = pos[t + 1];
            p.field_3655 = pos[t + 2];
            p.field_3654 = rot[t];
            p.field_3675 = rot[t + 1];
            p.field_3674 = rot[t + 2];
            p.field_37938 = scl[t];
            p.field_37939 = scl[t + 1];
            p.field_37940 = scl[t + 2];
            p.field_3665 = vis[i];
        }
    }

    /** Linear crossfade from {@code a} to {@code b}. */
    public void lerp(PoseBuffer a, PoseBuffer b, float t) {
        // All three float arrays share one length, so a single loop covers them. t of 0 yields a
        // and 1 yields b; t of 0.25 between 0 and 4 yields 1. Both inputs must share this layout.
        for (int i = 0; i < pos.length; i++) {
            pos[i] = a.pos[i] + (b.pos[i] - a.pos[i]) * t;
            rot[i] = a.rot[i] + (b.rot[i] - a.rot[i]) * t;
            scl[i] = a.scl[i] + (b.scl[i] - a.scl[i]) * t;
        }
        // visibility is discrete: below 0.5 a's visibility is used; from 0.5 on, b's.
        boolean[] from = t < 0.5f ? a.vis : b.vis;
        System.arraycopy(from, 0, vis, 0, vis.length);
    }

    /** Copies all channels and the {@code evaluatedAt} stamp. Caller must ensure identical layout. */
    public void copyFrom(PoseBuffer other) {
        System.arraycopy(other.pos, 0, pos, 0, pos.length);
        System.arraycopy(other.rot, 0, rot, 0, rot.length);
        System.arraycopy(other.scl, 0, scl, 0, scl.length);
        System.arraycopy(other.vis, 0, vis, 0, vis.length);
        evaluatedAt = other.evaluatedAt;
    }

    // ---- sink: merges writes by slot instead of touching the part ----

    public final BoundAnimation.PoseSink sink = new BoundAnimation.PoseSink() {
        @Override public BoneLayout layout() {
            return layout;
        }

        @Override public void translate(int slot, class_630 part, float x, float y, float z) {
            if (slot < 0) return;
            int t = slot * 3;
            pos[t] += x;
            pos[t + 1] += y;
            pos[t + 2] += z;
        }

        @Override public void rotate(int slot, class_630 part, float x, float y, float z) {
            if (slot < 0) return;
            int t = slot * 3;
            rot[t] += x;
            rot[t + 1] += y;
            rot[t + 2] += z;
        }

        @Override public void scale(int slot, class_630 part, float x, float y, float z) {
            if (slot < 0) return;
            int t = slot * 3;
            // Scale multiplies, like applyTransformation, so two writes of 2 on a slot holding 1
            // leave 4.
            scl[t] *= x;
            scl[t + 1] *= y;
            scl[t + 2] *= z;
        }
    };

    /**
     * Fills out in the ten-float stride that reset reads, so out must hold at least parts.length *
     * 10 values.
     */
    static void capture(class_630[] parts, float[] out) {
        for (int i = 0; i < parts.length; i++) {
            class_630 p = parts[i];
            int o = i * 10;
            out[o] = p.field_3657;
            out[o + 1] = p.field_3656;
            out[o + 2] = p.field_3655;
            out[o + 3] = p.field_3654;
            out[o + 4] = p.field_3675;
            out[o + 5] = p.field_3674;
            out[o + 6] = p.field_37938;
            out[o + 7] = p.field_37939;
            out[o + 8] = p.field_37940;
            out[o + 9] = p.field_3665 ? 1f : 0f;
        }
    }
}
