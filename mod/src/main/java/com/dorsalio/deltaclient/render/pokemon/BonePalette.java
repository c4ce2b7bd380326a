/*
 * Flattens a part hierarchy into one 3x4 matrix per bone, each composed with its parent's, plus a
 * drawn flag per bone. build computes these from the parts' current transforms; rest points at a
 * copy cached on the model. CpuSkinner reads model, matrices and drawn directly. writeLocators
 * expands the entries into JOML matrices through boneMatrix. The palette's own arrays are reused
 * and only grow, so a palette holds one model's pose at a time.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.cobblemon.mod.common.OrientationControllable;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.class_3532;
import net.minecraft.class_630;

import org.joml.Matrix4f;

/**
 * Pose recorder for a {@link SkinnedModel}: walks the model's part graph the way the parts
 * translate, rotate and scale when rendered, and stores one matrix per bone plus whether the
 * bone is drawn.
 *
 * <p>It also writes the entity's locator matrices (the fixed root, target, special_attack,
 * middle and top locators and the model's own locator bones) from those bone matrices.
 */
public final class BonePalette {
    /** 12 floats per bone: the bone matrix without its constant last row. */
    float[] matrices;
    boolean[] drawn;
    /** True when {@link #matrices} is a model's rest matrices shared by every user of the model. */
    boolean rest;
    /**
     * Initial room for 128 bones. Each bone takes 12 floats: the three rows of its 3x4 matrix, in
     * row-major order.
     */
    private float[] own = new float[12 * 128];
    private boolean[] ownDrawn = new boolean[128];
    /**
     * Visibility including all ancestors; it is needed to decide each child's flags.
     */
    private boolean[] visible = new boolean[128];
    SkinnedModel model;
    int boneCount;

    /**
     * Scratch matrices reused by writeLocators, so a call allocates no Matrix4f.
     */
    private final Matrix4f scratch = new Matrix4f();
    private final Matrix4f base = new Matrix4f();
    private final Matrix4f locator = new Matrix4f();

    public BonePalette() {
        matrices = own;
        drawn = ownDrawn;
    }

    /** Records the model's current posed matrices into the palette's own buffers. */
    public void build(SkinnedModel model) {
        this.model = model;
        int bones = this.boneCount = model.boneCount;
        // Growth at least doubles: for example, 200 bones on a 128-bone palette grows the arrays
        // to 256. Old contents are dropped because every bone is rewritten below.
        if (ownDrawn.length < bones) {
            int grown = Math.max(bones, ownDrawn.length * 2);
            own = new float[grown * 12];
            ownDrawn = new boolean[grown];
            visible = new boolean[grown];
        }
        // Switches back from any shared rest arrays to the palette's own, so build never writes
        // into a model's restMatrices.
        float[] m = matrices = own;
        boolean[] d = drawn = ownDrawn;
        rest = false;

        class_630[] parts = model.parts;
        int[] parent = model.parent;
        // Requires parent[b] < b, because a child reads its parent's entry, which must already be
        // written in this pass.
        for (int b = 0; b < bones; b++) {
            class_630 p = parts[b];

            // translate by the pivot in 1/16ths, then rotate Z * Y * X ...
            float tx = p.field_3657 / 16f, ty = p.field_3656 / 16f, tz = p.field_3655 / 16f;
            float l00, l01, l02, l10, l11, l12, l20, l21, l22;
            // Trig is skipped when all three angles are zero; the identity substituted below gives
            // the same result.
            if (p.field_3654 != 0f || p.field_3675 != 0f || p.field_3674 != 0f) {
                float cx = class_3532.method_15362(p.field_3654), sx = class_3532.method_15374(p.field_3654);
                float cy = class_3532.method_15362(p.field_3675), sy = class_3532.method_15374(p.field_3675);
                float cz = class_3532.method_15362(p.field_3674), sz = class_3532.method_15374(p.field_3674);
                l00 = cz * cy; l01 = -sz * cx + cz * sy * sx; l02 = sz * sx + cz * sy * cx;
                l10 = sz * cy; l11 = cz * cx + sz * sy * sx; l12 = -cz * sx + sz * sy * cx;
                l20 = -sy; l21 = cy * sx; l22 = cy * cx;
            } else {
                l00 = l11 = l22 = 1f; l01 = l02 = l10 = l12 = l20 = l21 = 0f;
            }

            // ... then the part's own scale
            float xs = p.field_37938, ys = p.field_37939, zs = p.field_37940;
            // Scaling the columns multiplies on the right, giving R * S: scale applies before
            // rotation, and the pivot translation is not scaled.
            l00 *= xs; l01 *= ys; l02 *= zs;
            l10 *= xs; l11 *= ys; l12 *= zs;
            l20 *= xs; l21 *= ys; l22 *= zs;

            // child = parent * local
            int o = b * 12;
            int par = parent[b];
            // A root bone (negative parent) stores its local matrix as is, and its visibility is
            // just its part's own flag.
            if (par < 0) {
                m[o] = l00; m[o + 1] = l01; m[o + 2] = l02; m[o + 3] = tx;
                m[o + 4] = l10; m[o + 5] = l11; m[o + 6] = l12; m[o + 7] = ty;
                m[o + 8] = l20; m[o + 9] = l21; m[o + 10] = l22; m[o + 11] = tz;
                visible[b] = p.field_3665;
            } else {
                int q = par * 12;
                for (int r = 0; r < 3; r++) {
                    // Row r of the parent's 3x4 matrix times the local matrix. The parent's
                    // translation pd is added because the local matrix's implied last row is 0 0 0
                    // 1.
                    float pa = m[q + r * 4], pb = m[q + r * 4 + 1], pc = m[q + r * 4 + 2], pd = m[q + r * 4 + 3];
                    m[o + r * 4] = pa * l00 + pb * l10 + pc * l20;
                    m[o + r * 4 + 1] = pa * l01 + pb * l11 + pc * l21;
                    m[o + r * 4 + 2] = pa * l02 + pb * l12 + pc * l22;
                    m[o + r * 4 + 3] = pa * tx + pb * ty + pc * tz + pd;
                }
                visible[b] = p.field_3665 && visible[par]; // a hidden parent hides its children
            }
            // A visible bone is not drawn when its part has field_38456 set. Children test visible
            // rather than drawn, so they can still be drawn under such a parent.
            d[b] = visible[b] && !p.field_38456;
        }
    }

    /**
     * Uses the model's rest pose. The rest matrices are computed once per model and shared; the
     * palette's own buffers are used again after the next {@link #build}.
     */
    public void rest(SkinnedModel model) {
        // On first use, the rest pose is built from whatever pose the parts hold at that moment,
        // and only the used prefix of the arrays is copied onto the model.
        if (model.restMatrices == null) {
            build(model);
            model.restMatrices = Arrays.copyOf(own, model.boneCount * 12);
            model.restDrawn = Arrays.copyOf(ownDrawn, model.boneCount);
        }
        this.model = model;
        this.boneCount = model.boneCount;
        // Points the palette at the model's shared arrays. The next build switches it back to its
        // own buffers rather than overwriting these.
        matrices = model.restMatrices;
        drawn = model.restDrawn;
        rest = true;
    }

    /**
     * Writes the entity's locator matrices onto its {@code PosableState}, reusing existing
     * {@link MatrixWrapper}s where present.
     *
     * <p>The base transform is the ridden orientation (or the body yaw), the entity scale and a
     * Z-180 flip.
     */
    public void writeLocators(PokemonEntity entity, PosableState state) {
        // Uses the model and matrices left by the last build or rest, so one of them must run for
        // this entity first.
        var model = this.model;
        var map = state.getLocatorStates();
        var active = ((PokemonClientDelegate) entity.getDelegate());
        var scale = entity.getPokemon().getForm().getBaseScale()
                * entity.getPokemon().getEffectiveScale() * active.getActiveSendoutScale();

        var base = this.base.identity();
        float yaw = 0f;
        // When method_5685 is non-empty and the orientation controller is active, the orientation
        // is applied about half of method_17682 instead of the origin, and yaw stays 0.
        if (!entity.method_5685().isEmpty() && entity.method_5642() instanceof OrientationControllable
                && ((OrientationControllable) entity.method_5642()).getOrientationController().getActive()) {
            float v = entity.method_17682() / 2;
            base.translate(0f, v, 0f);
            base.rotate(((OrientationControllable) entity.method_5642()).getOrientationController()
                    .getRenderOrientation(state.getPartialTicks()));
            base.translate(0f, -v, 0f);
        } else {
            // Otherwise, yaw is 180 minus method_15393 of the partial-tick interpolation from
            // field_6220 to field_6283.
            yaw = 180f - class_3532.method_15393(
                    class_3532.method_16439(state.getPartialTicks(), entity.field_6220, entity.field_6283));
        }
        // JOML post-multiplies, so a point is flipped about Z first, then yawed, then scaled, then
        // oriented.
        base.scale(scale, scale, scale);
        base.rotateY(yaw * (float) (Math.PI / 180));
        base.rotateZ((float) Math.PI);
        // Bone 0 is taken as the root of the model.
        boneMatrix(0, locator);
        // base * root bone; the fixed locators below start from it, flipped back
        Matrix4f matrix = scratch.set(base).mul(locator);
        // locator is reused for every put. put copies its values into the map's wrapper, so later
        // changes to locator do not alter stored entries.
        put(map, "root", locator.set(matrix).rotateZ((float) Math.PI));
        // target: half height up, 0.6 widths ahead, in model units
        double height = entity.method_5829().method_17940();
        // Offsets are divided by scale because they are applied inside the scaled transform.
        // Example: height 2 and scale 2 give mid 0.5, which the scale turns back into 1.
        var invScale = 1 / scale;
        float mid = (float) (height / 2 * invScale);
        put(map, "target", locator.set(matrix).rotateZ((float) Math.PI)
                .translate(0f, mid, -entity.method_17681() * 0.6f * invScale));
        // Stores the same matrix as target, since locator still holds it.
        put(map, "special_attack", locator);
        put(map, "middle", locator.set(matrix).rotateZ((float) Math.PI).translate(0f, mid, 0f));
        put(map, "top", locator.set(matrix).rotateZ((float) Math.PI).translate(0f, (float) (height * invScale), 0f));

        // model locators: base * bone, flipped back
        var names = model.locatorNames;
        var bones = model.locatorBones;
        for (int i = 0; i < names.length; i++) {
            boneMatrix(bones[i], locator);
            // mulLocal gives base * bone, the same composition used for root, and the Z flip is
            // then undone.
            locator.mulLocal(base).rotateZ((float) Math.PI);
            put(map, names[i], locator);
        }
    }

    /**
     * An existing wrapper is reused so its identity in the map is kept; only a missing key
     * allocates one.
     */
    private static void put(Map<String, MatrixWrapper> map, String key, Matrix4f value) {
        var holder = map.get(key);
        if (holder == null) {
            holder = new MatrixWrapper();
            map.put(key, holder);
        }
        holder.getMatrix().set(value);
    }

    void boneMatrix(int bone, Matrix4f out) {
        float[] m = matrices;
        int o = bone * 12;
        // JOML's 16-argument set takes columns, so each group is one column: the row-major
        // 12-float entry is transposed, and 0 0 0 1 fills the last row.
        out.set(m[o], m[o + 4], m[o + 8], 0f,
                m[o + 1], m[o + 5], m[o + 9], 0f,
                m[o + 2], m[o + 6], m[o + 10], 0f,
                m[o + 3], m[o + 7], m[o + 11], 1f);
    }
}
