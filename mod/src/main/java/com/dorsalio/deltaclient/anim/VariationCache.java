/*
 * Caches, per model state, what a varying resolver picks as poser, layers and texture, so the
 * resolver's own lookup runs only when its inputs change. Each public head checks the enable flag
 * and gets a Record from record(). It then returns the memoized field and counts a hit, or calls
 * the original supplier, stores the result and counts a scan. record() asks conditional() whether
 * a resolver depends on live state, and conditional() checks each variation condition's purity and
 * caches the answer. The static maps and epoch are shared by all states; invalidate() empties
 * them.
 */
package com.dorsalio.deltaclient.anim;

import com.bedrockk.molang.Expression;
import com.cobblemon.mod.common.api.molang.ExpressionLike;
import com.cobblemon.mod.common.api.molang.ListExpression;
import com.cobblemon.mod.common.api.molang.SingleExpression;
import com.cobblemon.mod.common.client.render.ModelAssetVariation;
import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.ModelTextureSupplier;
import com.cobblemon.mod.common.client.render.VaryingRenderableResolver;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.dorsalio.deltaclient.molang.MolangCompiler;
import com.dorsalio.deltaclient.molang.MolangNode;
import com.dorsalio.deltaclient.molang.MolangPurity;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_2960;

/**
 * Memoizes the variation-resolution results of a {@code VaryingRenderableResolver}
 * (poser, layers and texture).
 *
 * <p>Resolvers whose conditions read nothing beyond constants key on the current aspects alone
 * and share their records across states. Resolvers whose conditions read state key on the
 * 20 Hz tick as well and keep per-state records. {@link #invalidate()} bumps the epoch so
 * existing slots are replaced lazily.
 */
public final class VariationCache {
    /**
     * Counters incremented only here: hits when a memoized field is returned, scans when the
     * original supplier runs.
     */
    public static int hits;
    public static int scans;
    /**
     * Starts at 0 while a new Slot holds -1, so an unused slot never passes the epoch check.
     */
    private static int epoch;

    // per-resolver: do any conditions read live state? null-condition / pure-only → false.
    private static final Map<VaryingRenderableResolver, Boolean> CONDITIONAL =
            new IdentityHashMap<>();
    // non-conditional memos shared across states: aspects -> record.
    private static final Map<VaryingRenderableResolver, Map<Set<String>, Record>> SHARED =
            new IdentityHashMap<>();

    /**
     * One memo whose fields fill lazily on first request; in the shared case one record serves
     * every state with equal aspects.
     */
    static final class Record {
        PosableModel poser;
        ModelTextureSupplier texture;
        /**
         * A hit relies on this flag rather than on texture being non-null, and it stays false when
         * no fitting variation has a texture.
         */
        boolean textureResolved;
        Iterable<ModelLayer> layers;
    }

    /**
     * Two slots per state let two resolvers alternate without evicting each other; flip picks
     * which slot a third resolver replaces.
     */
    public static final class Slots {
        final Slot first = new Slot();
        final Slot second = new Slot();
        boolean flip;
    }

    static final class Slot {
        VaryingRenderableResolver resolver;
        /**
         * The last set seen, compared by reference for the fast path.
         */
        Set<String> aspectsRef;
        /** Private copy for the equals fallback. */
        Set<String> aspects;
        /**
         * Long.MIN_VALUE never equals a computed tick or the shared value 0, so a fresh slot
         * cannot match.
         */
        long tick = Long.MIN_VALUE;
        int epoch = -1;
        Record record;
    }

    private VariationCache() {
    }

    /**
     * Incrementing the epoch makes every existing slot miss on its next use. Clearing the maps
     * drops shared records and cached purity answers.
     */
    public static void invalidate() {
        epoch++;
        SHARED.clear();
        CONDITIONAL.clear();
    }

    /** Returns the record for this state and resolver; the state's slot is reused while
     *  resolver, epoch, tick and aspects are unchanged. */
    private static Record record(PosableState state, VaryingRenderableResolver resolver) {
        // use the slot already bound to this resolver, otherwise alternate between the two
        Slots slots = ((AnimationDriver.Holder) state).deltaclient$driver().variations;
        // For example, with neither slot bound and flip false, flip becomes true and first is
        // taken; the next unbound resolver then gets second.
        Slot slot = slots.first.resolver == resolver ? slots.first
                : slots.second.resolver == resolver ? slots.second
                : (slots.flip = !slots.flip) ? slots.first : slots.second;

        Set<String> current = state.getCurrentAspects();
        boolean conditional = conditional(resolver);
        // conditional resolvers are keyed on the 20 Hz tick; pure ones ignore it
        long tick = conditional ? Math.round(state.getAnimationSeconds() * 20f - state.getPartialTicks())
                : 0L;
        // The tick key rounds seconds * 20 minus partial ticks: 2.0 seconds with partial 0.3 gives
        // round(39.7) = 40. A hit needs the same resolver, epoch, tick and a non-null record. The
        // aspects must also match, by reference or by value against the private copy.
        if (slot.resolver == resolver && slot.epoch == epoch && slot.tick == tick
                && slot.record != null && (current == slot.aspectsRef || current.equals(slot.aspects))) {
            // Storing the new reference lets the next call with this same set pass the reference
            // check.
            slot.aspectsRef = current;
            return slot.record;
        }
        Record record;
        if (conditional) {
            // state-dependent conditions: a fresh per-state record for each tick window.
            record = new Record();
        } else {
            // Shared records serve all states, so a field filled for one state is returned for
            // another state with equal aspects.
            Map<Set<String>, Record> byAspects =
                    SHARED.computeIfAbsent(resolver, r -> new HashMap<>());
            record = byAspects.get(current);
            if (record == null) {
                record = new Record();
                // Keys with a copy so later changes to the state's set cannot move the entry;
                // lookups with the live set still match through equals and hashCode.
                byAspects.put(Set.copyOf(current), record);
            }
        }
        slot.resolver = resolver;
        slot.aspectsRef = current;
        // A fresh copy is taken on every miss, shared-record reuse included.
        slot.aspects = Set.copyOf(current);
        slot.tick = tick;
        slot.epoch = epoch;
        slot.record = record;
        return record;
    }

    /** Whether any variation condition reads state beyond constants; cached per resolver. */
    private static boolean conditional(VaryingRenderableResolver resolver) {
        // Answers stay cached until invalidate, so each resolver's conditions are inspected once
        // per epoch.
        Boolean known = CONDITIONAL.get(resolver);
        if (known != null) {
            return known;
        }
        boolean reads = false;
        for (ModelAssetVariation variation : resolver.getVariations()) {
            ExpressionLike condition = variation.getCondition();
            if (condition != null) {
                // One state-reading condition marks the whole resolver conditional; no variations,
                // or only null conditions, give false.
                reads |= readsState(condition);
            }
        }
        CONDITIONAL.put(resolver, reads);
        return reads;
    }

    private static boolean readsState(ExpressionLike condition) {
        if (condition instanceof SingleExpression single) {
            return readsState(single.getExpr());
        }
        if (condition instanceof ListExpression list) {
            for (Expression expression : list.getExprs()) {
                if (readsState(expression)) {
                    return true;
                }
            }
            return false;
        }
        // Any other ExpressionLike counts as state-reading, which only means its records are kept
        // per tick.
        return true; // unknown shape — be safe
    }

    private static boolean readsState(Expression expression) {
        MolangNode node = MolangCompiler.node(expression);
        // An expression counts as pure when it is constant itself or MolangPurity finds it reads
        // only constants; anything else is treated as live.
        return !node.constant() && !MolangPurity.constantOnly(node);
    }

    /** getPoser head. A null result is not memoized and is resolved again on the next call. */
    public static PosableModel poser(VaryingRenderableResolver resolver, PosableState state,
                                     Supplier<PosableModel> original) {
        // When disabled, the cache is bypassed entirely, with no slot, record or counter touched.
        if (!AnimationSettings.enabled) {
            return original.get();
        }
        Record record = record(state, resolver);
        if (record.poser != null) {
            hits++;
            return record.poser;
        }
        scans++;
        // A null from the supplier leaves record.poser null, so the next call scans again.
        record.poser = original.get();
        return record.poser;
    }

    /** getLayers head. List results are copied so later changes to the source list don't
     *  alter the memo; other iterables are kept as they are. */
    public static Iterable<ModelLayer> layers(VaryingRenderableResolver resolver, PosableState state,
                                              Supplier<Iterable<ModelLayer>> original) {
        if (!AnimationSettings.enabled) {
            return original.get();
        }
        Record record = record(state, resolver);
        if (record.layers != null) {
            hits++;
            return record.layers;
        }
        scans++;
        Iterable<ModelLayer> resolved = original.get();
        // An empty list is stored as a non-null empty copy, so later calls count it as a hit.
        record.layers = resolved instanceof List<ModelLayer> list ? List.copyOf(list) : resolved;
        return record.layers;
    }

    /** getTexture head: memoizes the matched texture supplier. If no variation with a texture
     *  fits, nothing is memoized. */
    public static class_2960 texture(VaryingRenderableResolver resolver, PosableState state,
                                     Supplier<class_2960> original) {
        if (!AnimationSettings.enabled) {
            return original.get();
        }
        Record record = record(state, resolver);
        if (record.textureResolved) {
            hits++;
            // The memoized supplier is invoked again with this state on each hit, so the returned
            // texture can still differ per state.
            return record.texture.invoke(state);
        }
        scans++;
        // On a miss the original result is returned even when the loop below memoizes a match;
        // only later calls use the stored supplier.
        class_2960 result = original.get();
        // find the last fitting variation that defines a texture and memoize its supplier
        List<ModelAssetVariation> variations = resolver.getVariations();
        for (int i = variations.size() - 1; i >= 0; i--) {
            ModelAssetVariation variation = variations.get(i);
            // Scanning from the end means a later fitting variation wins over an earlier one.
            if (variation.getTexture() != null && variation.fits(state)) {
                record.texture = variation.getTexture();
                record.textureResolved = true;
                break;
            }
        }
        return result;
    }
}
