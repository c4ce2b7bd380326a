/*
 * Turns an NBT compound's render fields into one immutable holder: four resource identifiers,
 * three X/Y/Z vectors and two flags, all read once in the constructor. Callers go through of(),
 * which either parses afresh or, when the perf flag is on, reuses the parse stored in CACHE for
 * that same compound object.
 */
package com.dorsalio.deltaclient.bedrock;

import com.google.common.collect.MapMaker;
import com.dorsalio.deltaclient.perf.PerfFlags;

import java.util.concurrent.ConcurrentMap;

import net.minecraft.class_2487;
import net.minecraft.class_2960;

/**
 * Parsed Bedrock item render data read from an NBT compound.
 *
 * <p>The parse is cached against the compound's <em>identity</em> with weak keys, so a compound that
 * is looked up again through {@link #of} returns the already-parsed form and old compounds can
 * still be collected.
 */
public final class BedrockItemData {

    /**
     * Guava's weak keys are compared by identity, so two equal but separate compounds each get
     * their own parse. A compound changed after its first lookup keeps returning the earlier
     * result.
     */
    private static final ConcurrentMap<class_2487, BedrockItemData> CACHE =
        new MapMaker().weakKeys().makeMap();

    /** Bedrock geometry identifier, or null if absent. */
    public final class_2960 model;
    /** Bedrock item texture path, or null. */
    public final class_2960 texture;
    /** Optional Bedrock texture animation definition, or {@code null}. */
    public final class_2960 textureAnimation;
    /** Optional Bedrock animation clip, or {@code null}. */
    public final class_2960 animation;
    /**
     * Translation, rotation and scale always hold three entries in X, Y, Z order. When the key is
     * missing or is not a compound, translation and rotation default to zeros and scale defaults
     * to ones.
     */
    public final float[] translation;
    public final float[] rotation;
    public final float[] scale;
    public final boolean emissive;
    public final boolean translucent;

    private BedrockItemData(class_2487 nbt) {
        // An empty Model string is treated as absent.
        String modelStr = nbt.method_10558("Model");
        this.model = modelStr.isEmpty() ? null : class_2960.method_60654(modelStr);
        // Type 8 is the NBT string tag, so a Texture, TextureAnimation or Animation stored under
        // another tag type counts as absent and yields null.
        this.texture = nbt.method_10573("Texture", 8)
            ? class_2960.method_60654(nbt.method_10558("Texture")) : null;
        this.textureAnimation = nbt.method_10573("TextureAnimation", 8)
            ? class_2960.method_60654(nbt.method_10558("TextureAnimation")) : null;
        this.animation = nbt.method_10573("Animation", 8)
            ? class_2960.method_60654(nbt.method_10558("Animation")) : null;
        this.translation = vector(nbt, "Translation", 0F);
        this.rotation = vector(nbt, "Rotation", 0F);
        this.scale = vector(nbt, "Scale", 1F);
        // 99 matches any numeric tag type.
        this.emissive = nbt.method_10573("Emissive", 99) && nbt.method_10577("Emissive");
        this.translucent = nbt.method_10573("Translucent", 99) && nbt.method_10577("Translucent");
    }

    /** Reads an X/Y/Z compound, or returns the fallback on every axis when it is missing. */
    private static float[] vector(class_2487 nbt, String key, float fallback) {
        if (!nbt.method_10573(key, 10)) return new float[] {fallback, fallback, fallback};
        class_2487 v = nbt.method_10562(key);
        return new float[] {v.method_10583("X"), v.method_10583("Y"), v.method_10583("Z")};
    }

    /**
     * Returns the parsed form of {@code nbt}, parsing only compounds that are not cached yet.
     * Always re-parses when {@link PerfFlags#CACHE_BEDROCK_ITEM_DATA} is off.
     */
    public static BedrockItemData of(class_2487 nbt) {
        // With caching off, the map is neither read nor written, so entries left from earlier
        // calls are ignored.
        if (!PerfFlags.CACHE_BEDROCK_ITEM_DATA.enabled) return new BedrockItemData(nbt);
        BedrockItemData cached = CACHE.get(nbt);
        // Two threads can both miss and both parse; the later put wins, and both parses come from
        // the same compound.
        if (cached == null) {
            cached = new BedrockItemData(nbt);
            CACHE.put(nbt, cached);
        }
        return cached;
    }
}
