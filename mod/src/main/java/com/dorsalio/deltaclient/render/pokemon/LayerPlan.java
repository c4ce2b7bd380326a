/*
 * Turns a model's primary texture and its layer list into an ordered list of draw slots, and
 * groups consecutive slots into passes that share cull and blend state, leaving unsupported layers
 * to the CPU renderer. build or single resets the plan and feeds every slot through addSlot, which
 * appends the slot's attributes to parallel arrays and either extends the last pass or opens a new
 * one. The arrays are package-visible and grow on demand but never shrink, so one instance can be
 * rebuilt for each model; readers must use slotCount and passCount, not the array lengths.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.cobblemon.mod.common.client.render.AnimatedModelTextureSupplier;
import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.ModelTextureSupplier;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_2960;

import org.joml.Vector4f;

/**
 * The per-model output of layer classification: which textures the model
 * draws, grouped into passes of consecutive slots sharing cull and blend
 * state, plus the layers left to the CPU renderer.
 */
public final class LayerPlan {
    /** Most slots a single pass holds. */
    public static final int MAX_SLOTS = 5;

    /**
     * The mode sits in the low two bits and FLAG_BLEND in the third, so a packed value of 5 means
     * translucent-culled and blended.
     */
    static final int MODE_LIT = 0;
    static final int MODE_TRANSLUCENT_CULL = 1;
    static final int MODE_EMISSIVE = 2;
    /** Bit set on top of the MODE_* values for translucent layers; such
     *  slots go into blended passes. */
    static final int FLAG_BLEND = 4;

    int slotCount;
    /** Parallel slot attributes: texture, mode flags, tint and render type
     *  per slot. */
    class_2960[] textures = new class_2960[16];
    int[] flags = new int[16];
    int[] tints = new int[16];
    /** The render type for each slot while a shader-pack pass is active;
     *  null otherwise. */
    class_1921[] types = new class_1921[16];

    int passCount;
    /**
     * passStart[p] and passLength[p] give the slot range of pass p; the passes cover slots 0 to
     * slotCount-1 in order, with no gaps or overlap.
     */
    int[] passStart = new int[8];
    int[] passLength = new int[8];
    boolean[] passCull = new boolean[8];
    boolean[] passBlend = new boolean[8];
    /** Layers left to the CPU renderer. */
    final List<ModelLayer> cpuLayers = new ArrayList<>();

    void build(PosableModel model, class_2960 primaryTexture, int primaryColor,
            Iterable<ModelLayer> layers, PosableState state,
            float red, float green, float blue, float alpha) {
        // Counters are reset but the arrays are not cleared, so entries past slotCount may still
        // hold an earlier model's values.
        slotCount = 0;
        passCount = 0;
        cpuLayers.clear();
        // Render types are only looked up while a shader-pack pass is active.
        boolean snapshot = PackBatch.passActive();
        // The primary texture is always slot 0, lit, culled and unblended, so every built plan
        // starts with an opaque pass.
        addSlot(primaryTexture, MODE_LIT, primaryColor, true,
                snapshot ? class_1921.method_23576(primaryTexture) : null);
        // Once a layer needs the CPU path, it and every later layer go there,
        // keeping the draw order intact.
        boolean cpuTail = false;
        PosableState floating = null;
        for (ModelLayer layer : layers) {
            if (cpuTail) {
                cpuLayers.add(layer);
                continue;
            }
            ModelTextureSupplier supplier = layer.getTexture();
            if (supplier == null) {
                continue;
            }
            // Scrolling layers and interpolated animated textures start the CPU tail, and the
            // triggering layer goes to cpuLayers as well.
            if (layer.getScrolling() != null
                    || (supplier instanceof AnimatedModelTextureSupplier animated
                            && animated.getInterpolation())) {
                cpuTail = true;
                cpuLayers.add(layer);
                continue;
            }
            // A FloatingState is created only when no state was passed, at most once per build,
            // and shared by every later layer's texture lookup.
            if (floating == null) {
                floating = state != null ? state : new FloatingState();
            }
            class_2960 texture = supplier.invoke(floating);
            // A layer whose supplier yields no texture is skipped without ending GPU handling,
            // unlike the CPU-tail cases.
            if (texture == null) {
                continue;
            }
            final boolean emissive = layer.getEmissive();
            final boolean translucent = layer.getTranslucent();
            int mode;
            boolean cull;
            // Emissive wins over translucent for the mode and always culls; a translucent emissive
            // layer still gets FLAG_BLEND below, giving pack 6.
            if (emissive) {
                mode = MODE_EMISSIVE;
                cull = true;
            } else if (translucent) {
                mode = layer.getTranslucent_cull() ? MODE_TRANSLUCENT_CULL : MODE_LIT;
                // Translucent layers cull only when they ask for translucent culling: with it the
                // pack becomes 1|4 = 5, without it 0|4 = 4 and culling is off.
                cull = mode == MODE_TRANSLUCENT_CULL;
            } else {
                mode = MODE_LIT;
                cull = true;
            }
            Vector4f tint = layer.getTint();
            // Multiplies each tint channel by the caller's colour and packs ARGB; tint (1,1,1,0.5)
            // with all factors 1 gives alpha (int)127.5 = 127 and 255 per colour channel, so
            // 0x7FFFFFFF.
            int color = ((int) (tint.w * alpha * 255.0F) << 24)
                    | ((int) (tint.x * red * 255.0F) << 16)
                    | ((int) (tint.y * green * 255.0F) << 8)
                    | (int) (tint.z * blue * 255.0F);
            int pack = mode | (translucent ? FLAG_BLEND : 0);
            // The render type uses the layer's own translucent-cull flag rather than the cull
            // value computed above, and is fetched only in a shader-pack pass.
            addSlot(texture, pack, color, cull,
                    snapshot ? model.getLayer(texture, emissive, translucent, layer.getTranslucent_cull()) : null);
        }
    }

    /** Replaces the whole plan with one slot. */
    void single(class_2960 texture, int pack, int color, boolean cull, class_1921 type) {
        slotCount = 0;
        passCount = 0;
        cpuLayers.clear();
        addSlot(texture, pack, color, cull, type);
    }

    /**
     * Appends a slot, opening a new pass whenever the cull or blend state
     * changes or the current pass is full: slots merge only into the
     * adjacent pass, so the layer order is never reshuffled.
     */
    private void addSlot(class_2960 texture, int pack, int color, boolean cull, class_1921 type) {
        // Doubles all four slot arrays together to keep them parallel; the 17th slot grows them
        // from 16 to 32.
        if (slotCount == textures.length) {
            // Grow for models with more layers than the initial capacity.
            textures = Arrays.copyOf(textures, slotCount * 2);
            flags = Arrays.copyOf(flags, slotCount * 2);
            tints = Arrays.copyOf(tints, slotCount * 2);
            types = Arrays.copyOf(types, slotCount * 2);
        }
        int slot = slotCount++;
        textures[slot] = texture;
        flags[slot] = pack;
        tints[slot] = color;
        types[slot] = type;

        int pass = passCount - 1;
        boolean blend = (pack & FLAG_BLEND) != 0;
        // Example: the primary slot and an opaque emissive layer, both culled and unblended, share
        // pass 0 with length 2; a following translucent layer without culling opens pass 1; six
        // opaque culled slots in a row become passes of 5 and 1.
        if (pass < 0 || passCull[pass] != cull || passBlend[pass] != blend
                || passLength[pass] == MAX_SLOTS) {
            // More than MAX_SLOTS slots in one state split into consecutive
            // passes with the same state.
            if (passCount == passStart.length) {
                passStart = Arrays.copyOf(passStart, passCount * 2);
                passLength = Arrays.copyOf(passLength, passCount * 2);
                passCull = Arrays.copyOf(passCull, passCount * 2);
                passBlend = Arrays.copyOf(passBlend, passCount * 2);
            }
            pass = passCount++;
            passStart[pass] = slot;
            passLength[pass] = 0;
            passCull[pass] = cull;
            passBlend[pass] = blend;
        }
        passLength[pass]++;
    }

    /** True when at least one pass blends. */
    boolean translucent() {
        for (int p = 0; p < passCount; p++) {
            if (passBlend[p]) return true;
        }
        return false;
    }
}
