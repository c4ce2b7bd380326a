/*
 * Pre-resolves a bedrock animation's per-bone position, rotation and scale timelines against one
 * model's part map, then samples them on each run and hands the results, scaled by intensity, to a
 * PoseSink. Binding walks the bone timelines once and keeps only bones found in the part map, or
 * the root part under "root_part". Each channel of a kept bone becomes a Track: a folded constant,
 * a compiled MoLang triple, a keyframe spline, or an unsupported legacy shape. Each run writes
 * MoLang variables into the environment and, when any track is non-constant, swaps the current
 * MolangFrame's context for the duration. Slot tables and the purity and legacy flags are computed
 * lazily and cached on the instance.
 */
package com.dorsalio.deltaclient.anim;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.struct.VariableStruct;
import com.bedrockk.molang.runtime.value.MoValue;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationKeyFrame;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockBoneTimeline;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockBoneValue;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockKeyFrameBoneValue;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.InterpolationType;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.MolangBoneValue;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.dorsalio.deltaclient.molang.FastDouble;
import com.dorsalio.deltaclient.molang.MolangCompiler;
import com.dorsalio.deltaclient.molang.MolangFrame;
import com.dorsalio.deltaclient.molang.MolangNode;
import com.dorsalio.deltaclient.molang.MolangPurity;
import com.dorsalio.deltaclient.molang.SlotMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_630;

import org.joml.Quaternionf;

public final class BoundAnimation {

    /**
     * Degrees per radian, so dividing a degree value by it yields radians: 90 / 57.2958 ≈ 1.5708.
     */
    private static final float RADIAN_IN_DEGREES = 57.2958F;

    final BedrockAnimation animation;
    /**
     * The part map this binding was resolved from, kept by reference so matches can compare
     * identity.
     */
    final Map<String, class_630> parts;
    final Bone rootPart;
    /**
     * Size of parts at bind time; matches compares it with the current size so a map that has
     * since gained or lost entries is not reused.
     */
    final int partCount;

    /**
     * Parallel arrays: index i of bones, position, rotation and scale all describe the same bone,
     * and any one of the three track entries may be null when that channel is absent.
     */
    final class_630[] bones;
    final Track[] position;
    final Track[] rotation;
    final Track[] scale;

    /**
     * True when at least one kept track is not constant; gates the time and camera variable writes
     * and the frame context swap in run.
     */
    final boolean dynamic;

    /**
     * The resolved-bone -> posable-slot table, cached per slot layout.
     * Read and written racily but idempotently: concurrent readers only ever recompute an equal table.
     */
    private volatile Slots slots;

    /** The posable-slot table paired with the layout it was computed against. */
    private record Slots(BoneLayout layout, int[] slots) {}

    /**
     * Bone timelines whose name is missing from the map are skipped, except "root_part", which
     * falls back to rootPart when that Bone is itself a class_630.
     */
    private BoundAnimation(BedrockAnimation animation, Map<String, class_630> parts, Bone rootPart) {
        this.animation = animation;
        this.parts = parts;
        this.rootPart = rootPart;
        this.partCount = parts.size();

        List<class_630> bones = new ArrayList<>();
        List<Track> position = new ArrayList<>();
        List<Track> rotation = new ArrayList<>();
        List<Track> scale = new ArrayList<>();
        boolean dynamic = false;

        for (Map.Entry<String, BedrockBoneTimeline> entry : animation.getBoneTimelines().entrySet()) {
            String boneName = entry.getKey();
            class_630 part = parts.get(boneName);
            if (part == null && boneName.equals("root_part") && rootPart instanceof class_630 root) {
                part = root;
            }
            if (part == null) {
                continue;
            }
            BedrockBoneTimeline timeline = entry.getValue();
            Track p = Track.of(timeline.getPosition());
            Track r = Track.of(timeline.getRotation());
            Track s = Track.of(timeline.getScale());
            if (p == null && r == null && s == null) {
                continue; // a timeline with no values moves nothing - drop it rather than store three nulls
            }
            bones.add(part);
            position.add(p);
            rotation.add(r);
            scale.add(s);
            // Example: a constant position plus an expression rotation makes dynamic true; a
            // binding with only constant tracks leaves it false.
            dynamic |= (p != null && !p.constant) || (r != null && !r.constant) || (s != null && !s.constant);
        }

        // The arrays are fixed here; run and the cached slot table both rely on every array having
        // bones.length entries.
        this.bones = bones.toArray(new class_630[0]);
        this.position = position.toArray(new Track[0]);
        this.rotation = rotation.toArray(new Track[0]);
        this.scale = scale.toArray(new Track[0]);
        this.dynamic = dynamic;
    }

    /**
     * Always builds a new binding; reuse across part maps is decided by BoundAnimations through
     * matches.
     */
    static BoundAnimation bind(BedrockAnimation animation, Map<String, class_630> parts, Bone rootPart) {
        return new BoundAnimation(animation, parts, rootPart);
    }

    public class_630[] bones() {
        return bones;
    }

    /**
     * The flat slot index of each resolved bone for {@code layout}, or {@code null} when unslotted.
     * Cached against one layout; recomputed only if a different layout is presented.
     */
    private int[] slotsFor(BoneLayout layout) {
        if (layout == null) {
            return null;
        }
        // The volatile field is read once so the layout check and the returned table come from the
        // same snapshot.
        Slots cached = slots;
        if (cached != null && cached.layout == layout) {
            return cached.slots;
        }
        // Example: bones [head, tail] in a layout that places them at 5 and 9 yield {5, 9};
        // whatever layout.indexOf returns for a bone it lacks is stored as is.
        int[] indices = new int[bones.length];
        for (int i = 0; i < bones.length; i++) {
            indices[i] = layout.indexOf(bones[i]);
        }
        // Replaces any table cached for an earlier layout, so alternating between two layouts
        // recomputes on every switch.
        slots = new Slots(layout, indices);
        return indices;
    }

    /** Whether this binding was resolved against exactly these parts, so it is safe to reuse. */
    boolean matches(Map<String, class_630> parts, Bone rootPart) {
        // Compares map and root part by identity, not equality; the size check also catches
        // entries added to or removed from the same map after binding, though a change that keeps
        // the size is not detected.
        return this.parts == parts
                && this.rootPart == rootPart
                && parts.size() == this.partCount;
    }

    /**
     * Where the evaluated pose deltas of each bone are written.
     */
    public interface PoseSink {

        /** The layout used to map bones to slots, or {@code null} when slots are not used. */
        default BoneLayout layout() {
            return null;
        }

        /**
         * slot is the bone's index from layout(), or -1 when layout() is null; the values are
         * already multiplied by intensity.
         */
        void translate(int slot, class_630 part, float x, float y, float z);

        /**
         * Angles arrive in radians, converted from degrees and scaled by intensity.
         */
        void rotate(int slot, class_630 part, float x, float y, float z);

        /**
         * Factors arrive already blended toward 1 by intensity (see weaken) and are applied by
         * multiplying, not adding.
         */
        void scale(int slot, class_630 part, float x, float y, float z);
    }

    /** The default sink: apply straight to the model parts. */
    public static final PoseSink DIRECT = new PoseSink() {
        @Override
        public void translate(int slot, class_630 part, float x, float y, float z) {
            // Adds onto the part's current values, so several animations run against the same part
            // in one frame accumulate.
            part.field_3657 += x;
            part.field_3656 += y;
            part.field_3655 += z;
        }

        @Override
        public void rotate(int slot, class_630 part, float x, float y, float z) {
            part.field_3654 += x;
            part.field_3675 += y;
            part.field_3674 += z;
        }

        @Override
        public void scale(int slot, class_630 part, float x, float y, float z) {
            // Scale multiplies instead, so stacked animations compound: 0.5 applied twice gives
            // 0.25.
            part.field_37938 *= x;
            part.field_37939 *= y;
            part.field_37940 *= z;
        }
    };

    /** Cached result of {@link #pure()}. */
    private Boolean pure;

    /**
     * Runs this animation for {@code state} using the current camera rotation, writing the position,
     * rotation and scale deltas scaled by {@code intensity} to {@code sink}, and returning whether the
     * animation applied.
     */
    public boolean run(
            PosableState state,
            float animationSeconds,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float intensity,
            PoseSink sink) {
        // Only the x and y components of this quaternion are forwarded, as camera_rotation_x and
        // camera_rotation_y.
        Quaternionf camera = class_310.method_1551().field_1773.method_19418().method_23767();

        // animTime comes from the state's own animation seconds, separate from the
        // animationSeconds argument used for sampling.
        return run(
                state.getRuntime().getEnvironment(),
                state.getAnimationSeconds(),
                camera.x(), camera.y(),
                animationSeconds, limbSwing, limbSwingAmount, ageInTicks,
                intensity,
                sink
        );
    }

    /**
     * animationSeconds is the time every track is sampled at and is also written as anim_time,
     * while animTime is only stored on the frame. Returns false only when a non-looping animation
     * has run past its length; otherwise applies every bone and returns true.
     */
    public boolean run(
            MoLangEnvironment env,
            double animTime, double cameraX, double cameraY,
            float animationSeconds,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float intensity,
            PoseSink sink) {
        AnimationStats.animations++;

        double length = animation.getAnimationLength();
        // Looping animations wrap around; a finished non-looping animation does not apply.
        if (animation.getShouldLoop()) {
            // Example: length 2 s and animationSeconds 5.5 sample at 1.5 s; a float remainder
            // keeps the dividend's sign, so a negative time stays negative.
            animationSeconds %= (float) length;
        } else if (animationSeconds > length && length > 0) {
            return false;
        }

        // Written on every run regardless of dynamic, unlike the time and camera variables below.
        setVariable(env, LIMB_SWING, "limb_swing", limbSwing);
        setVariable(env, LIMB_SWING_AMOUNT, "limb_swing_amount", limbSwingAmount);
        setVariable(env, AGE_IN_TICKS, "age_in_ticks", ageInTicks);

        // Widened once; the same wrapped value feeds anim_time and every track's keyframe lookup.
        double time = animationSeconds;

        // The frame's context is saved and restored so a nested run swaps rather than clobbers it.
        MolangFrame frame = MolangFrame.current();
        // Captured before the branch so the finally block can put them back; they are restored
        // only when dynamic, the only case in which they are overwritten.
        MoLangEnvironment previousEnv = frame.env;
        MoScope previousScope = frame.scope;
        MoLangEnvironment previousAnimEnv = frame.animEnv;
        double previousAnimTime = frame.animTime;

        if (dynamic) {
            // Time and camera variables and the evaluation context are only needed when some track
            // is not constant.
            setVariable(env, ANIM_TIME, "anim_time", time);
            setVariable(env, CAMERA_X, "camera_rotation_x", cameraX);
            setVariable(env, CAMERA_Y, "camera_rotation_y", cameraY);

            frame.env = env;
            frame.scope = frame.freshScope();
            frame.animEnv = env;
            frame.animTime = animTime;
        }
        try {
            // frame.triple is scratch shared by every track; each sink call consumes it before the
            // next resolve overwrites it.
            double[] v = frame.triple;
            // Resolved once per run rather than per bone; a sink without a layout gives null here.
            int[] slots = slotsFor(sink.layout());
            for (int i = 0; i < bones.length; i++) {
                class_630 part = bones[i];
                // -1 when no layout is used.
                int slot = slots == null ? -1 : slots[i];

                Track p = position[i];
                if (p != null) {
                    p.resolve(time, frame, v);
                    // Translation is linear in intensity: a resolved 4 at intensity 0.25 sends 1.
                    sink.translate(slot, part,
                            (float) (v[0] * intensity), (float) (v[1] * intensity), (float) (v[2] * intensity));
                }

                Track r = rotation[i];
                if (r != null) {
                    r.resolve(time, frame, v);
                    // Scaled, cast to float, then converted: 90 degrees at intensity 0.5 gives 45
                    // / 57.2958 ≈ 0.785 rad.
                    sink.rotate(slot, part,
                            (float) (v[0] * intensity) / RADIAN_IN_DEGREES,
                            (float) (v[1] * intensity) / RADIAN_IN_DEGREES,
                            (float) (v[2] * intensity) / RADIAN_IN_DEGREES);
                }

                Track s = scale[i];
                if (s != null) {
                    s.resolve(time, frame, v);
                    // An all-zero scale at intensity 0.5 or more is passed as exact zero instead
                    // of blended, so a bone scaled to nothing vanishes fully once the animation is
                    // at least half in. Below 0.5, or with any non-zero component, each factor
                    // goes through weaken. Double.compare treats -0.0 as different from 0, so a
                    // negative-zero component takes the blended branch.
                    if (Double.compare(v[0], 0) == 0 && Double.compare(v[1], 0) == 0 && Double.compare(v[2], 0) == 0
                            && intensity >= 0.5F) {
                        sink.scale(slot, part, (float) v[0], (float) v[1], (float) v[2]);
                    } else {
                        // Example: scale 0.5 at intensity 0.5 gives 0.75; scale 0 at intensity 0.3
                        // gives 0.7.
                        sink.scale(slot, part,
                                (float) weaken(v[0], intensity),
                                (float) weaken(v[1], intensity),
                                (float) weaken(v[2], intensity));
                    }
                }
            }
        } finally {
            if (dynamic) {
                frame.env = previousEnv;
                frame.scope = previousScope;
                frame.animEnv = previousAnimEnv;
                frame.animTime = previousAnimTime;
            }
        }
        return true;
    }

    /** True when every bone track is pure. */
    public boolean pure() {
        // Cached in a plain Boolean; a racing recomputation repeats the same answer because the
        // track arrays are not changed after construction.
        Boolean known = pure;
        if (known != null) {
            return known;
        }
        boolean all = true;
        // Null channels are skipped and so count as pure; a binding with no tracks at all is pure.
        for (Track[] tracks : new Track[][]{position, rotation, scale}) {
            for (Track track : tracks) {
                if (track != null) {
                    all &= track.pure();
                }
            }
        }
        pure = all;
        return all;
    }

    /**
     * Blends a scale factor toward 1 as 1 - (1 - scale) * intensity. Example: scale 2 at intensity
     * 0.25 gives deviation -1, weakened -0.25, result 1.25; intensity 1 returns the scale
     * unchanged and intensity 0 returns 1.
     */
    private static double weaken(double scale, float intensity) {
        double deviation = scale * -1.0 + 1.0;
        double weakened = deviation * intensity;
        return (weakened - 1.0) * -1.0;
    }

    /** Slots of the query variables this pass writes. */
    private static final int LIMB_SWING = SlotMap.slot("limb_swing");
    private static final int LIMB_SWING_AMOUNT = SlotMap.slot("limb_swing_amount");
    private static final int AGE_IN_TICKS = SlotMap.slot("age_in_ticks");
    private static final int ANIM_TIME = SlotMap.slot("anim_time");
    private static final int CAMERA_X = SlotMap.slot("camera_rotation_x");
    private static final int CAMERA_Y = SlotMap.slot("camera_rotation_y");

    /**
     * Writes a variable into the environment's variable struct, by slot when its map is a
     * {@link SlotMap} and by name otherwise.
     */
    static void setVariable(MoLangEnvironment env, int slot, String name, double value) {
        // Environments without a variable struct receive no writes; the call simply returns.
        VariableStruct variables = env.variable;
        if (variables == null) {
            return;
        }
        Map<String, MoValue> map = variables.getMap();
        // Which identifier is used depends on the map type, so slot and name must refer to the
        // same variable.
        if (map instanceof SlotMap slots) {
            slots.writeDouble(slot, value);
        } else {
            // Other maps receive a FastDouble under the name, replacing any previous entry.
            map.put(name, FastDouble.of(value));
        }
    }

    /**
     * A pre-resolved channel (position, rotation or scale) of one bone.
     */
    abstract static class Track {

        /** True when every value is a numeric constant, so evaluation cannot change. */
        final boolean constant;

        Track(boolean constant) {
            this.constant = constant;
        }

        /** Writes x/y/z (with the y multiplier applied) for {@code time} to {@code out}. */
        abstract void resolve(double time, MolangFrame frame, double[] out);

        /**
         * True when every expression in this track is {@linkplain MolangPurity pure}.
         */
        boolean pure() {
            return constant;
        }

        /**
         * Returns null for absent or empty channels, which the constructor treats as no track.
         */
        static Track of(BedrockBoneValue value) {
            if (value == null || value.isEmpty()) {
                return null;
            }
            // A constant triple is folded into a ConstTrack whose values already include yMul.
            if (value instanceof MolangBoneValue molang) {
                Triple triple = Triple.of(molang);
                return triple.constant ? new ConstTrack(triple.cx, triple.cy, triple.cz) : new ExprTrack(triple);
            }
            if (value instanceof BedrockKeyFrameBoneValue keys) {
                return KeyTrack.of(keys);
            }
            // Other value shapes are not evaluated by this path; see hasLegacy.
            return new LegacyTrack(value);
        }
    }

    /** An x/y/z expression value compiled to three {@link MolangNode}s, with its {@code y} multiplier. */
    static final class Triple {
        /**
         * Compiled once at bind time and evaluated against whatever frame eval is given.
         */
        final MolangNode x, y, z;
        /**
         * Applied to y only, both in the folded constant and in every live evaluation.
         */
        final int yMul;
        final boolean constant;
        final double cx, cy, cz;

        private Triple(MolangBoneValue value) {
            x = MolangCompiler.node(value.getX());
            y = MolangCompiler.node(value.getY());
            z = MolangCompiler.node(value.getZ());
            yMul = value.getYMul();
            // Only numeric constants count; one constant but non-numeric node keeps the whole
            // triple live.
            constant = constantNode(x) && constantNode(y) && constantNode(z);
            // An empty frame is enough because nodes are evaluated here only when all three are
            // constant.
            MolangFrame empty = new MolangFrame();
            cx = constant ? x.eval(empty) : 0;
            // Example: a constant y of 3 with yMul -1 folds cy to -3, so callers never apply yMul
            // again.
            cy = constant ? y.eval(empty) * yMul : 0;
            cz = constant ? z.eval(empty) : 0;
        }

        static Triple of(MolangBoneValue value) {
            return new Triple(value);
        }

        /**
         * Whether a node is a numeric constant, so it can be folded into {@code cx}/{@code cy}/{@code cz}.
         */
        private static boolean constantNode(MolangNode node) {
            return node.constant() && node.numeric();
        }

        /**
         * True when the triple is constant or all three expressions are {@linkplain MolangPurity pure}.
         */
        boolean pure() {
            return constant || (MolangPurity.pure(x) && MolangPurity.pure(y) && MolangPurity.pure(z));
        }

        /** Writes the (yMul-scaled) values at {@code at}. */
        void eval(MolangFrame frame, double[] out, int at) {
            if (constant) {
                out[at] = cx;
                out[at + 1] = cy;
                out[at + 2] = cz;
                return;
            }
            // Statistics count three evaluations per live triple; the constant path above is not
            // counted.
            AnimationStats.compiledEvals += 3;
            out[at] = x.eval(frame);
            out[at + 1] = y.eval(frame) * yMul;
            out[at + 2] = z.eval(frame);
            // Temporary variables only live for the resolution of a single value.
            if (frame.env != null && frame.env.temp != null) {
                frame.env.temp.clear();
            }
        }
    }

    /** Fully constant bone: resolved once at bind and never re-evaluated. */
    static final class ConstTrack extends Track {
        final double x, y, z;

        ConstTrack(double x, double y, double z) {
            super(true);
            this.x = x; this.y = y; this.z = z;
        }

        @Override
        void resolve(double time, MolangFrame frame, double[] out) {
            out[0] = x; out[1] = y; out[2] = z;
        }
    }

    /** A single expression value used at every time. */
    static final class ExprTrack extends Track {
        final Triple triple;

        ExprTrack(Triple triple) {
            super(false);
            this.triple = triple;
        }

        @Override
        void resolve(double time, MolangFrame frame, double[] out) {
            triple.eval(frame, out, 0);
        }

        @Override
        boolean pure() {
            return triple.pure();
        }
    }

    /** A keyframed timeline, interpolated between the keyframes around the sampled time. */
    static final class KeyTrack extends Track {
        /**
         * Timestamps in the key map's iteration order; after() binary-searches them, so that order
         * must be ascending.
         */
        final double[] times;
        /**
         * Whether keyframe i is smooth; either neighbour being smooth moves the whole segment onto
         * the spline path.
         */
        final boolean[] smooth;
        /**
         * pre[i] is the value used when arriving at keyframe i and post[i] the value used when
         * leaving it; the two may be one shared Triple.
         */
        final Triple[] pre;
        final Triple[] post;

        private KeyTrack(double[] times, boolean[] smooth, Triple[] pre, Triple[] post, boolean constant) {
            super(constant);
            this.times = times;
            this.smooth = smooth;
            this.pre = pre;
            this.post = post;
        }

        static Track of(BedrockKeyFrameBoneValue keys) {
            int n = keys.size();
            double[] times = new double[n];
            boolean[] smooth = new boolean[n];
            Triple[] pre = new Triple[n];
            Triple[] post = new Triple[n];
            boolean constant = true;
            int i = 0;
            for (Map.Entry<Double, BedrockAnimationKeyFrame> entry : keys.entrySet()) {
                BedrockAnimationKeyFrame frame = entry.getValue();
                times[i] = entry.getKey();
                smooth[i] = frame.getInterpolationType() == InterpolationType.SMOOTH;
                pre[i] = Triple.of(frame.getPre());
                // When the post value is the same object as the pre value, one compiled Triple is
                // shared instead of compiling twice.
                post[i] = (frame.getPost() == frame.getPre()) ? pre[i] : Triple.of(frame.getPost());
                // The track is constant only if every pre and post triple on every keyframe folds
                // to numbers.
                constant &= pre[i].constant && post[i].constant;
                i++;
            }
            // A single timestamp with identical triples is a constant bone even though it is keyframed.
            if (constant && n == 1 && sameTriple(pre[0], post[0])) {
                return new ConstTrack(pre[0].cx, pre[0].cy, pre[0].cz);
            }
            // A constant multi-keyframe track stays a KeyTrack because its value still varies with
            // time; constant only means no MoLang evaluation is needed. One keyframe whose pre and
            // post differ also lands here.
            return new KeyTrack(times, smooth, pre, post, constant);
        }

        @Override
        boolean pure() {
            // Checks each triple, so a non-constant keyframe track can still be pure.
            for (int i = 0; i < pre.length; i++) {
                if (!pre[i].pure() || !post[i].pure()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Compares folded values only, which is meaningful only for constant triples, as the
         * caller checks first.
         */
        private static boolean sameTriple(Triple a, Triple b) {
            return a.cx == b.cx && a.cy == b.cy && a.cz == b.cz;
        }

        /** First index whose timestamp is strictly after {@code time}, or -1 when there is none. */
        private int after(double time) {
            // Example: with times {0, 1, 2}, time 1 returns 2, time -0.5 returns 0, and time 2 or
            // later returns -1.
            int lo = 0;
            int hi = times.length - 1;
            int found = -1;
            while (lo <= hi) {
                int mid = (lo + hi) >>> 1;
                if (times[mid] > time) {
                    found = mid;
                    hi = mid - 1;
                } else {
                    lo = mid + 1;
                }
            }
            return found;
        }

        @Override
        void resolve(double time, MolangFrame frame, double[] out) {
            int n = times.length;
            int afterIndex = after(time);
            // Index of the nearest keyframe at or before time, and whether there is one and a next.
            int beforeIndex = afterIndex == -1 ? n - 1 : afterIndex - 1;
            boolean hasAfter = afterIndex != -1;
            boolean hasBefore = beforeIndex >= 0;

            // With at least one keyframe one side always exists, so this only happens for an empty
            // timeline, which yields zero.
            if (!hasBefore && !hasAfter) {
                out[0] = 0; out[1] = 0; out[2] = 0;
                return;
            }

            boolean smoothed = (hasBefore && smooth[beforeIndex]) || (hasAfter && smooth[afterIndex]);
            // Scratch space for the neighbouring keyframe values.
            double[] s = frame.trackScratch;

            // The spline needs both neighbours; the outer keyframes are optional. Their scratch
            // slots 0..2 and 9..11 are left stale when absent, which catmullrom never reads. The
            // scratch array must hold at least 12 values.
            if (smoothed && hasBefore && hasAfter) {
                // plusBefore is the keyframe before the segment's start and plusAfter the one
                // after its end, each -1 when the segment touches an end of the track.
                int plusBefore = beforeIndex == 0 ? -1 : beforeIndex - 1;
                int plusAfter = afterIndex == n - 1 ? -1 : afterIndex + 1;
                if (plusBefore >= 0) {
                    post[plusBefore].eval(frame, s, 0);
                }
                post[beforeIndex].eval(frame, s, 3);
                pre[afterIndex].eval(frame, s, 6);
                if (plusAfter >= 0) {
                    pre[plusAfter].eval(frame, s, 9);
                }
                for (int axis = 0; axis < 3; axis++) {
                    out[axis] = catmullrom(
                            plusBefore >= 0, s[axis],
                            times[beforeIndex], s[3 + axis],
                            times[afterIndex], s[6 + axis],
                            plusAfter >= 0, s[9 + axis],
                            time);
                }
                return;
            }

            // A smooth segment missing a neighbour holds the nearest keyframe's value, before the
            // first or after the last, with no extrapolation.
            if (smoothed) {
                if (hasBefore) {
                    post[beforeIndex].eval(frame, out, 0);
                } else {
                    pre[afterIndex].eval(frame, out, 0);
                }
                return;
            }

            // Linear interpolation between the neighbouring keyframes.
            if (hasBefore && hasAfter) {
                post[beforeIndex].eval(frame, s, 0);
                pre[afterIndex].eval(frame, s, 3);
                // Example: keyframes at 1 s with 0 and 3 s with 10 give alpha 0.25 at time 1.5 and
                // an output of 2.5.
                double alpha = (time - times[beforeIndex]) / (times[afterIndex] - times[beforeIndex]);
                out[0] = s[0] + (s[3] - s[0]) * alpha;
                out[1] = s[1] + (s[4] - s[1]) * alpha;
                out[2] = s[2] + (s[5] - s[2]) * alpha;
            } else if (hasBefore) {
                // Past the last keyframe its post value is held; before the first, the first pre
                // value.
                post[beforeIndex].eval(frame, out, 0);
            } else {
                pre[afterIndex].eval(frame, out, 0);
            }
        }

        // --- Uniform Catmull-Rom spline over up to four keyframe values ---

        private static double catmullrom(
                boolean hasA, double a,
                double bTime, double b,
                double cTime, double c,
                boolean hasD, double d,
                double time) {
            // size counts available control points: the segment's two plus an optional one on each
            // side. u = (time - bTime) / (cTime - bTime) lies in [0, 1) because resolve picks b at
            // or before time and c strictly after it. With both outer points: size 4, alpha = (u +
            // 1) / 3, p = u + 1, intPoint 1, weight u, and indices 0..3 map to a, b, c, d, so the
            // curve runs from b to c.
            int size = 2 + (hasA ? 1 : 0) + (hasD ? 1 : 0);
            double alpha = ((time - bTime) / (cTime - bTime) + (hasA ? 1 : 0)) / (size - 1);
            double p = (size - 1) * alpha;
            // Without a leading point (size 3): p = u, intPoint 0, p0 stays 0, giving b, b, c, d,
            // so the start is repeated. With neither outer point (size 2): p3 clamps to 1, giving
            // b, b, c, c.
            int intPoint = (int) Math.floor(p);
            double weight = p - intPoint;
            int p0 = intPoint == 0 ? intPoint : intPoint - 1;
            int p2 = intPoint > size - 2 ? size - 1 : intPoint + 1;
            int p3 = intPoint > size - 3 ? size - 1 : intPoint + 2;
            return catmullrom(
                    weight,
                    point(hasA, a, b, c, d, p0),
                    point(hasA, a, b, c, d, intPoint),
                    point(hasA, a, b, c, d, p2),
                    point(hasA, a, b, c, d, p3)
            );
        }

        /**
         * Without a leading point every index shifts down by one; any index past the last supplied
         * value yields d.
         */
        private static double point(boolean hasA, double a, double b, double c, double d, int index) {
            if (hasA) {
                return switch (index) { case 0 -> a; case 1 -> b; case 2 -> c; default -> d; };
            }
            return switch (index) { case 0 -> b; case 1 -> c; default -> d; };
        }

        /**
         * Uniform Catmull-Rom in Hermite form, returning p1 at t 0 and approaching p2 as t nears
         * 1. Example: points 0, 0, 10, 10 at t 0.5 give v0 5 and v1 5, and a result of 5.
         */
        private static double catmullrom(double t, double p0, double p1, double p2, double p3) {
            double v0 = (p2 - p0) * 0.5;
            double v1 = (p3 - p1) * 0.5;
            double t2 = t * t;
            double t3 = t * t2;
            return (2.0 * p1 - 2.0 * p2 + v0 + v1) * t3
                    + (-3.0 * p1 + 3.0 * p2 - 2.0 * v0 - v1) * t2
                    + v0 * t
                    + p1;
        }
    }

    /** A legacy timeline shape; these animations are excluded from binding, so resolving one is a bug. */
    static final class LegacyTrack extends Track {
        final BedrockBoneValue value;

        LegacyTrack(BedrockBoneValue value) {
            super(false);
            this.value = value;
        }

        @Override
        void resolve(double time, MolangFrame frame, double[] out) {
            // Binding still succeeds with such tracks; BoundAnimations returns null for these
            // bindings, so its callers never reach run with one.
            throw new UnsupportedOperationException("unbound track");
        }
    }

    /** True when any track is one this fast path cannot evaluate. */
    boolean hasLegacy() {
        // Cached like pure(); null channels are not LegacyTrack instances, so absent channels
        // count as supported.
        Boolean known = legacy;
        if (known != null) {
            return known;
        }
        boolean any = false;
        for (Track[] tracks : new Track[][]{position, rotation, scale}) {
            for (Track track : tracks) {
                any |= track instanceof LegacyTrack;
            }
        }
        legacy = any;
        return any;
    }

    /**
     * Cached result of hasLegacy(), null until first computed.
     */
    private Boolean legacy;
}
