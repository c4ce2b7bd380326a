/*
 * Caches up to four bindings on each animation object, reusing one whose part map matches and
 * otherwise binding a new one at the front of the array. Bindings with legacy tracks are cached
 * too but reported to callers as null.
 */
package com.dorsalio.deltaclient.anim;

import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;

import java.util.Map;

import net.minecraft.class_630;

/**
 * Holds a small set of bindings per animation and finds, or creates, the one matching a part map.
 *
 * <p>A binding is only reused against the parts it was resolved from (see {@link BoundAnimation#matches}).
 */
public final class BoundAnimations {

    /**
     * Bindings kept per animation; the holder's array must have at least this many entries for the
     * shift below.
     */
    private static final int SLOTS = 4;

    private BoundAnimations() {}

    /**
     * The resolved form of {@code animation} for {@code parts}, building one on first use, or
     * {@code null} when the animation carries timeline shapes this fast path does not evaluate.
     */
    public static BoundAnimation get(
            BedrockAnimation animation,
            Map<String, class_630> parts,
            Bone rootPart) {
        // Every animation passed here must implement Holder, or this cast throws
        // ClassCastException.
        Holder holder = (Holder) animation;
        BoundAnimation[] bindings = holder.deltaclient$bindings();

        for (BoundAnimation binding : bindings) {
            if (binding != null && binding.matches(parts, rootPart)) {
                // A cached legacy binding answers null at once, without rebinding.
                return binding.hasLegacy() ? null : binding;
            }
        }

        BoundAnimation created = BoundAnimation.bind(animation, parts, rootPart);

        // Newest binding first; the oldest one is evicted.
        System.arraycopy(bindings, 0, bindings, 1, SLOTS - 1);
        bindings[0] = created;
        return created.hasLegacy() ? null : created;
    }

    /** Where a {@link BedrockAnimation} keeps its bindings. */
    public interface Holder {
        BoundAnimation[] deltaclient$bindings();
    }
}
