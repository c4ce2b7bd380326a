/*
 * Evaluates one rendered state of a posable model by running its base and pose transformations,
 * pose quirks, primary animation, active animations and current-pose idle animations. There are
 * two paths: a per-state PoseBuffer that is applied to the parts at the end, or direct writes to
 * the model parts. apply picks the buffered path only when the bone layout is exact and bufferable
 * accepts every transformation, animation and quirk the frame would run. While a buffer is being
 * filled, the static target and sink point at it, so animations and index() route their writes
 * into it. Per-state data lives in a DriverState reached through Holder. Worker shortcuts,
 * recording and verification apply only to buffered frames.
 */
package com.dorsalio.deltaclient.anim;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviour;
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings;
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseTransitionAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.SingleBoneLookAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockPoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.ModelPartTransformation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.SimpleQuirk;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.SimpleQuirkData;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.entity.PosableEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dorsalio.deltaclient.molang.MolangFrame;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import net.minecraft.class_1297;
import net.minecraft.class_630;

/**
 * Applies a posable model's pose, quirks and animations for one rendered state.
 *
 * <ul>
 *   <li>States whose writers all produce literal values, on a model with an exact bone layout, are
 *   evaluated into an owned {@link PoseBuffer} that is then applied to the parts in one pass.
 *   <li>Everything else is evaluated directly on the model parts.
 * </ul>
 */
public final class AnimationDriver {

    /**
     * apply casts every state it receives to this interface, so a state that does not implement it
     * fails with ClassCastException before any work is done.
     */
    public interface Holder {
        DriverState deltaclient$driver();
    }

    /**
     * Per-state driver data: the pose buffer, condition memo, worker plan and jobs, and reusable
     * scratch objects.
     */
    public static final class DriverState {
        /**
         * Kept across frames and replaced only when the model's layout object is a different
         * instance.
         */
        PoseBuffer buffer;
        final ConditionMemo memo = new ConditionMemo();

        /**
         * Set to null after every frame that takes the part path, so a plan is never carried over
         * from an unbuffered frame.
         */
        AnimationWorkers.Plan plan;
        AnimationWorkers.Job job;
        AnimationWorkers.Job lastSubmitted;
        PoseBuffer jobBuffer;
        /**
         * When non-null, the next buffered evaluation is compared against it; it is cleared after
         * that frame whether or not a comparison ran.
         */
        PoseBuffer verifyAgainst;
        final VariationCache.Slots variations = new VariationCache.Slots();
        final RidingHeadCheck ridingCheck = new RidingHeadCheck();

        /**
         * Snapshot array for the active-animation loop. It starts at four slots and grows to the
         * larger of the count and double the length; for example, six active animations on a
         * length-4 array grow it to eight.
         */
        ActiveAnimation[] active = new ActiveAnimation[4];
    }

    /** Reusable riding callback deciding whether the Pokémon's head may rotate. */
    static final class RidingHeadCheck implements Function3<RidingBehaviour<RidingBehaviourSettings, RidingBehaviourState>, RidingBehaviourSettings, RidingBehaviourState, Boolean> {
        /**
         * Assigned just before the riding call and cleared right after it, so the reused callback
         * holds no entity between states.
         */
        PokemonEntity pokemon;

        @Override
        public Boolean invoke(RidingBehaviour b, RidingBehaviourSettings s, RidingBehaviourState st) {
            // The head may rotate whenever pokemon.method_5685() is empty; otherwise the riding
            // behaviour decides from its settings and state.
            return pokemon.method_5685().isEmpty() || b.shouldRotatePokemonHead(s, st, pokemon);
        }
    }

    /** Null-safe, equals-based membership test. */
    private static boolean contains(Object[] array, Object candidate) {
        // Uses equals rather than identity, so an equal but distinct quirk counts as present; a
        // null entry matches only a null candidate.
        for (Object o : array) {
            if (o == null ? candidate == null : o.equals(candidate)) return true;
        }
        return false;
    }

    /** The sink animations write through; the buffer's sink while one is being filled. */
    private static BoundAnimation.PoseSink sink = BoundAnimation.DIRECT;
    private static PoseBuffer target;

    /** The current sink — never null. */
    public static BoundAnimation.PoseSink sink() { return sink; }

    /** The pose buffer currently being filled, or null. */
    public static PoseBuffer target() { return target; }

    /** States evaluated into pose buffers and on model parts since the last stats frame. */
    public static int bufferFrames;
    public static int partFrames;

    private AnimationDriver() {
    }

    /**
     * @return true if the driver handled the model and the state's {@code applyAnimations} must not
     * run its own sequence.
     */
    public static boolean apply(
            PosableModel model,
            class_1297 entity,
            PosableState state,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float headYaw,
            float headPitch
    ) {
        // Returning false leaves the state's own applyAnimations sequence to run.
        if (!AnimationSettings.enabled) return false;
        DriverState driver = ((Holder) state).deltaclient$driver();
        RenderContext context = model.getContext();
        context.put(RenderContext.Companion.getENTITY(), entity);
        model.setupEntityTypeContext(entity);
        state.setCurrentModel(model);

        // Point the thread's MoLang frame at this state's environment for the duration.
        MolangFrame molangFrame = MolangFrame.current();
        // The thread's previous environment and time are saved here and restored in the outer
        // finally, so code running after this call sees the values it had before, even if
        // evaluation throws.
        MoLangEnvironment savedEnv = molangFrame.animEnv;
        double savedTime = molangFrame.animTime;
        molangFrame.animEnv = state.getRuntime().getEnvironment();
        molangFrame.animTime = state.getAnimationSeconds();
        // Starts the memo's frame before any animation condition can be evaluated.
        driver.memo.beginFrame(state);
        try {
            state.preRender();
            state.getRenderMarkers().clear();

            // Entities that are not a PosableEntity are passed to validatePose as null.
            Pose pose = model.validatePose(entity instanceof PosableEntity posable ? posable : null, state);
            PrimaryAnimation primaryAnimation = state.getPrimaryAnimation();
            // When the primary animation is a pose transition, the base and pose transformations
            // below are skipped and only the animations set the bones.
            boolean cycling = primaryAnimation != null && primaryAnimation.getAnimation() instanceof PoseTransitionAnimation;

            BoneLayout layout = BoneLayouts.get(model);
            // The exact-layout test comes first, so the full bufferable scan runs only for models
            // whose layout is exact.
            boolean buffered = layout.exact && bufferable(model, state, pose, primaryAnimation);

            // Let the workers satisfy this frame when they can.
            if (buffered && AnimationWorkers.tryShortcut(driver, model, state, pose, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch)) {
                model.updateLocators(entity, state);
                return true;
            }

            if (buffered) {
                PoseBuffer buffer = driver.buffer;
                // Layouts are compared by identity, so any new layout object causes a fresh buffer
                // to be allocated.
                if (buffer == null || buffer.layout != layout) {
                    buffer = new PoseBuffer(layout);
                    driver.buffer = buffer;
                }
                // The buffer is reset every frame, which stands in for the setDefault call that
                // only the part path makes.
                buffer.resetFrom(layout);
                target = buffer;
                sink = buffer.sink;
                bufferFrames++;
            } else {
                partFrames++;
            }
            try {
                if (!cycling) {
                    // Only the part path resets the parts here; on the buffered path the parts are
                    // overwritten later by applyTo.
                    if (!buffered) model.setDefault();
                    applyTransformations(model.getTransformedParts(), state, 1.0F, buffered);
                    applyTransformations(pose.getTransformedParts(), state, 1.0F, buffered);
                }
                runAnimations(model, driver, context, entity, state, pose, primaryAnimation, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch, buffered);
            } finally {
                // Runs even if an animation throws, so the static target and sink never stay
                // pointed at this buffer. Whatever was written before the failure is still applied
                // to the parts.
                if (buffered) {
                    target = null;
                    sink = BoundAnimation.DIRECT;
                    driver.buffer.applyTo(layout.parts);
                    // Stamps the animation time the buffer's contents were evaluated for.
                    driver.buffer.evaluatedAt = state.getAnimationSeconds();
                }
            }
            AnimationWorkers.counted();
            if (driver.verifyAgainst != null) {
                // Only a buffered evaluation can be compared against the worker's pose.
                if (buffered) AnimationVerifier.checkBuffers("worker", driver.buffer, driver.verifyAgainst);
                driver.verifyAgainst = null;
            }
            if (buffered) {
                // Only buffered frames are recorded for the workers, and only after evaluation
                // finished without throwing.
                AnimationWorkers.record(driver, model, state, pose);
            } else {
                driver.plan = null;
            }

            model.updateLocators(entity, state);
        } finally {
            molangFrame.animEnv = savedEnv;
            molangFrame.animTime = savedTime;
        }
        // Both paths return true, so the caller skips its own sequence whenever the driver is
        // enabled.
        return true;
    }

    /**
     * Runs the pose's quirks, the primary animation, the active animations and the current pose's
     * idle animations, writing through the current sink.
     */
    private static void runAnimations(PosableModel model, DriverState driver, RenderContext context, class_1297 entity, PosableState state, Pose pose, PrimaryAnimation primaryAnimation, float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw, float headPitch, boolean buffered) {
        // Defaults to true for entities that are not a PokemonEntity. For Pokémon it stays TRUE
        // when ifRidingAvailableSupply returns its default.
        boolean shouldRotateHead = true;
        if (entity instanceof PokemonEntity pe) {
            // Reuse one callback instead of allocating per state.
            RidingHeadCheck ridingCheck = driver.ridingCheck;
            ridingCheck.pokemon = pe;
            shouldRotateHead = (Boolean) pe.ifRidingAvailableSupply(Boolean.TRUE, ridingCheck);
            ridingCheck.pokemon = null;
        }
        // Head pitch and yaw are both zeroed together, and every animation below receives these
        // values.
        float pitch = shouldRotateHead ? headPitch : 0.0F;
        float yaw = shouldRotateHead ? headYaw : 0.0F;

        // Quirks run only when there is no primary animation and the context has not explicitly
        // answered FALSE for DO_QUIRKS; a null answer counts as allowed.
        if (primaryAnimation == null && !Boolean.FALSE.equals(context.request(RenderContext.Companion.getDO_QUIRKS()))) {
            Map<ModelQuirk<?>, ?> quirks = state.getQuirks();
            ModelQuirk<?>[] poseQuirks = pose.getQuirks();
            if (!quirks.isEmpty()) {
                // Removes state entries for quirks the current pose no longer lists, so data left
                // from earlier poses is dropped before the pose's quirks run.
                for (Iterator<ModelQuirk<?>> it = quirks.keySet().iterator(); it.hasNext(); ) {
                    if (!contains(poseQuirks, it.next())) it.remove();
                }
            }
            for (ModelQuirk<?> quirk : poseQuirks) {
                quirk.apply(context, model, state, limbSwing, limbSwingAmount, ageInTicks, yaw, pitch, 1.0F);
            }
        }

        if (primaryAnimation != null) {
            // Pose intensity is one minus the curve applied to the fraction of the primary's
            // duration that has elapsed. For example, with a start at 2.0 s, a duration of 0.5 s
            // and a current time of 2.25 s, the fraction is 0.5; if the curve returned its input,
            // the intensity would be 0.5.
            state.setPoseIntensity(1F - primaryAnimation.getCurve().invoke(((state.getAnimationSeconds() - primaryAnimation.getStarted()) / primaryAnimation.getDuration())));
            // The primary runs at the complement of the pose intensity. When run returns false,
            // the after action fires, the primary is cleared and the pose intensity goes back to
            // 1.
            if (!primaryAnimation.run(context, model, state, limbSwing, limbSwingAmount, ageInTicks, yaw, pitch, 1.0F - state.getPoseIntensity())) {
                primaryAnimation.getAfterAction().accept(Unit.INSTANCE);
                state.setPrimaryAnimation(null);
                state.setPoseIntensity(1.0F);
            }
        }

        List<ActiveAnimation> active = state.getActiveAnimations();
        int activeCount = active.size();
        if (activeCount > 0) {
            // Iterate over a reused snapshot, since finished animations are removed from the list
            // during the loop.
            if (driver.active.length < activeCount) {
                driver.active = new ActiveAnimation[Math.max(activeCount, driver.active.length * 2)];
            }
            // Because the array is at least activeCount long, toArray fills it in place instead of
            // allocating a new one.
            ActiveAnimation[] snapshot = active.toArray(driver.active);
            for (int i = 0; i < activeCount; i++) {
                ActiveAnimation animation = snapshot[i];
                if (!animation.run(context, model, state, limbSwing, limbSwingAmount, ageInTicks, yaw, pitch, 1.0F)) {
                    // Removes by equals from the live list while the loop reads the snapshot.
                    active.remove(animation);
                }
                // Clears each slot after use, so the reused array holds no references to
                // animations once the loop ends.
                snapshot[i] = null;
            }
        }

        String current = state.getCurrentPose();
        // Idle animations come from the pose named by getCurrentPose, which can differ from the
        // pose returned by validatePose.
        Pose second = current == null ? null : model.getPoses().get(current);
        if (second != null) {
            for (PoseAnimation idleAnimation : second.getAnimations()) {
                if (state.shouldIdleRun(idleAnimation, 0.0F)) {
                    // Each idle animation runs at its own per-state intensity.
                    idleAnimation.apply(context, model, state, limbSwing, limbSwingAmount, ageInTicks, yaw, pitch, state.getIdleIntensity(idleAnimation));
                }
            }
        }
    }

    /**
     * Applies the transformations to the model parts directly, or into the buffer being filled
     * when {@code buffered}.
     */
    static void applyTransformations(ModelPartTransformation[] transformations, PosableState state, float multiplier, boolean buffered) {
        // Without a buffer, each transformation writes to its part directly through the state.
        if (!buffered) {
            for (ModelPartTransformation transformation : transformations) {
                transformation.apply(state, multiplier);
            }
            return;
        }
        // Requires a buffer to be in the middle of being filled; outside apply, target is null and
        // this path fails on the first transformation.
        PoseBuffer buffer = target;
        for (ModelPartTransformation transformation : transformations) {
            buffer.applyTransformation(transformation, multiplier);
        }
    }

    // ── Buffered-path eligibility ────────────────────────────────────────────────────────────

    /**
     * Whether every transformation, animation and quirk this frame would run can be evaluated
     * into a pose buffer.
     */
    private static boolean bufferable(PosableModel model, PosableState state, Pose pose, PrimaryAnimation primaryAnimation) {
        // Any transformation whose visibility is not a literal value rules out buffering for the
        // whole frame.
        if (!literalTransformations(model.getTransformedParts())) return false;
        if (!literalTransformations(pose.getTransformedParts())) return false;
        for (PoseAnimation animation : pose.getAnimations()) {
            if (!bufferable(animation)) return false;
        }
        String current = state.getCurrentPose();
        Pose second = current == null ? null : model.getPoses().get(current);
        // The current pose is checked only when it differs from the validated pose, so a pose is
        // never scanned twice.
        if (second != null && second != pose) {
            for (PoseAnimation animation : second.getAnimations()) {
                if (!bufferable(animation)) return false;
            }
        }
        // Active animations are checked through the same rules as the primary, including
        // transitions and the exact Bedrock class.
        if (primaryAnimation != null && !bufferable(model, primaryAnimation.getAnimation())) return false;
        List<ActiveAnimation> active = state.getActiveAnimations();
        int activeCount = active.size();
        for (int i = 0; i < activeCount; i++) {
            if (!bufferable(model, active.get(i))) return false;
        }
        // Quirks are checked only when there is no primary animation, because runAnimations runs
        // them only in that case.
        if (primaryAnimation == null) {
            for (ModelQuirk<?> quirk : pose.getQuirks()) {
                if (!(quirk instanceof SimpleQuirk)) return false;
            }
            if (!state.getQuirks().isEmpty()) {
                for (Object data : state.getQuirks().values()) {
                    // Every quirk's data must be SimpleQuirkData and all of its active animations
                    // must be bufferable; any other data rejects buffering.
                    if (data instanceof SimpleQuirkData simple) {
                        List<ActiveAnimation> quirkAnimations = simple.getAnimations();
                        int count = quirkAnimations.size();
                        for (int i = 0; i < count; i++) {
                            if (!bufferable(model, quirkAnimations.get(i))) return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean bufferable(PoseAnimation animation) {
        // Only these two pose animation types are accepted; every other PoseAnimation forces the
        // part path.
        return animation instanceof BedrockPoseAnimation || animation instanceof SingleBoneLookAnimation;
    }

    private static boolean bufferable(PosableModel model, ActiveAnimation active) {
        // A primary animation is judged by the animation it wraps.
        if (active instanceof PrimaryAnimation primary) return bufferable(model, primary.getAnimation());
        if (active instanceof BedrockActiveAnimation) {
            // Only the exact class is buffered; subclasses may change how it runs.
            return active.getClass() == BedrockActiveAnimation.class;
        }
        // A transition is bufferable only when both of its poses have literal transformations and
        // bufferable pose animations.
        if (active instanceof PoseTransitionAnimation transition) {
            if (literalTransformations(transition.getBeforePose().getTransformedParts())
                    && literalTransformations(transition.getAfterPose().getTransformedParts())) {
                for (PoseAnimation pose : transition.getBeforePose().getAnimations()) {
                    if (!bufferable(pose)) return false;
                }
                for (PoseAnimation pose : transition.getAfterPose().getAnimations()) {
                    if (!bufferable(pose)) return false;
                }
                return true;
            }
            return false;
        }
        // Any other active animation type forces the part path.
        return false;
    }

    private static boolean literalTransformations(ModelPartTransformation[] transformations) {
        for (ModelPartTransformation transformation : transformations) {
            // Visibility is the only property checked for each transformation; literalVisibility
            // is what makes it acceptable.
            if (!BoneLayout.literalVisibility(transformation.getVisibility())) return false;
        }
        return true;
    }

    /** The part's row in the buffer being filled, or -1 when no buffer is being filled. */
    static int index(class_630 part) {
        // Callers get -1 outside a buffered fill, and otherwise the layout's index for the part.
        return target == null ? -1 : target.layout.indexOf(part);
    }
}
