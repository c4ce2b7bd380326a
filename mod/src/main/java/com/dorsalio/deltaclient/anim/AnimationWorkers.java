/*
 * Moves idle-pose animation evaluation off the render thread and reuses the result when a later
 * draw asks for the same inputs. record builds a Plan during a draw and queues the driver. The
 * next beginFrame copies the entity's inputs into a Job and evaluates it on the pool into the
 * driver's jobBuffer. In the following draw, tryShortcut accepts the result only if every input
 * matches exactly, or else it keeps the last buffer when the scheduler allows. finish re-queues
 * the driver, so the cycle repeats for as long as the entity keeps qualifying. The frame counter,
 * the RECORDED list and the statistics are static and are only used from the calling thread.
 */
package com.dorsalio.deltaclient.anim;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoLangMath;
import com.bedrockk.molang.runtime.struct.VariableStruct;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.SingleBoneLookAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockPoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.ModelPartTransformation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.QuirkData;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.SimpleQuirkData;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dorsalio.deltaclient.mixin.PosableStateAccessor;
import com.dorsalio.deltaclient.molang.MolangFrame;
import com.dorsalio.deltaclient.molang.SlotMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_630;
import net.minecraft.class_922;

import org.joml.Quaternionf;

/**
 * Coordinates the animation jobs recorded by {@link AnimationDriver}. Entities drawn in an idle,
 * quiet pose whose animations are all pure bedrock or single bone look animations are recorded;
 * at the next frame start their inputs are snapshotted and evaluated on a small worker pool into a
 * {@link PoseBuffer}. {@link #tryShortcut} applies that result when the draw's inputs match, or,
 * with the scheduler on, holds the previous reading for entities that are small on screen or over
 * the frame's evaluation budget.
 */
public final class AnimationWorkers {

	/** When false, no jobs are submitted to the worker pool. */
	public static volatile boolean workersEnabled = true;

	/**
	 * Distance based evaluation schedule: entities small on screen are evaluated less often and reuse
	 * their last pose in between. When off, every recorded entity is evaluated each frame.
	 */
	public static volatile boolean schedulerEnabled = true;

	/** Full evaluations per frame after which held readings are reused. */
	public static int budget = 96;

	/**
	 * Statistics counters that are never reset here. Hits and misses come from tryShortcut,
	 * submitted from beginFrame, and held from the reuse branch.
	 */
	public static int workerHits = 0;
	public static int workerMisses = 0;
	public static int submitted = 0;
	public static int held = 0;
	/** Full evaluations spent this frame; resets each frame. */
	static int evaluationsThisFrame = 0;

	private static final AtomicInteger THREADS = new AtomicInteger();

	/** At most three daemon threads. */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(
		Math.max(1, Math.min(3, Runtime.getRuntime().availableProcessors() / 4)),
		runnable -> {
			Thread thread = new Thread(runnable, "Delta Animation Worker " + THREADS.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		});

	/** One MoLang environment per worker thread. */
	private static final ThreadLocal<MoLangEnvironment> ENVIRONMENT = ThreadLocal.withInitial(AnimationWorkers::environment);

	/**
	 * Each worker gets its own environment with separate variable and temp structs, so concurrent
	 * jobs never share MoLang variable storage.
	 */
	private static MoLangEnvironment environment() {
		MoLangEnvironment env = new MoLangEnvironment();
		env.setStruct("math", MoLangMath.LIBRARY);
		env.setStruct("variable", new VariableStruct(new SlotMap()));
		env.setStruct("temp", new VariableStruct(new SlotMap()));
		return env;
	}

	private AnimationWorkers() {}

	/** What the worker path needs to know about one entity's idle pose. */
	static final class Plan {
		PokemonEntity entity;
		PosableState state;
		PosableModel model;
		BoneLayout layout;
		Pose pose;
		ModelPartTransformation[] modelTransformations;
		ModelPartTransformation[] poseTransformations;
		PoseAnimation[] animations;
		boolean[] conditions;
		BoundAnimation[] bound;
		long recordedFrame;
		/** Evaluation stride chosen from screen size: 1 every frame, higher values skip frames. */
		int interval = 1;
		/** Frames since this entity's pose was last evaluated. */
		int sinceEvaluation;
	}

	/** Everything an animation frame reads, copied out of the entity so a worker never touches live state. */
	static final class Job {
		float seconds;
		float limbSwing;
		float limbSwingAmount;
		float ageInTicks;
		float headYaw;
		float headPitch;
		double cameraX;
		double cameraY;
		PoseBuffer result;
		CompletableFuture<Void> done;

		// Copied from the plan when the job is submitted.
		ModelPartTransformation[] modelTransformations;
		ModelPartTransformation[] poseTransformations;
		PoseAnimation[] animations;
		boolean[] conditions;
		BoundAnimation[] bound;
	}

	/** Records an entity drawn this frame if its idle pose can be evaluated on a worker. */
	static void record(AnimationDriver.DriverState driver, PosableModel model, PosableState state, Pose pose) {
		Plan plan = idlePlan(driver.plan, model, state, pose);
		driver.plan = plan;
		if (plan == null) {
			return;
		}
		boolean alreadyRecorded = plan.recordedFrame == frame;
		plan.recordedFrame = frame;
		plan.sinceEvaluation = 0;
		plan.interval = schedulerEnabled ? interval(plan.entity) : 1;
		if (!alreadyRecorded) {
			RECORDED.add(driver);
		}
	}

	/**
	 * Builds a plan for an unridden, riderless entity in its current pose with no active animations,
	 * quiet quirks, memoized conditions and only pure bedrock or single bone look animations; null otherwise.
	 */
	private static Plan idlePlan(Plan reuse, PosableModel model, PosableState state, Pose pose) {
		// Rejects entities whose method_5685 list is non-empty or whose method_5765 returns true.
		// The current pose name must map to the exact Pose instance being drawn.
		if (!(state.getEntity() instanceof PokemonEntity entity)
			|| !entity.method_5685().isEmpty() || entity.method_5765()) {
			return null;
		}
		if (state.getPrimaryAnimation() != null || !state.getActiveAnimations().isEmpty()) {
			return null;
		}
		String current = state.getCurrentPose();
		if (current == null || model.getPoses().get(current) != pose) {
			return null;
		}
		BoneLayout layout = BoneLayouts.get(model);
		// Requires an exact layout in which every part is touched, so that applying the buffer
		// overwrites every part.
		if (!layout.exact) {
			return null;
		}
		for (boolean touched : layout.touched) {
			if (!touched) {
				return null;
			}
		}
		if (!quiet(state, pose)) {
			return null;
		}
		PoseAnimation[] animations = pose.getAnimations();
		boolean[] conditions = new boolean[animations.length];
		BoundAnimation[] bound = new BoundAnimation[animations.length];
		for (int i = 0; i < animations.length; i++) {
			// A negative peek means the condition is not yet memoized. The entity then waits until
			// the normal path has stored that value.
			int known = ConditionMemo.peek(state, animations[i]);
			if (known < 0) {
				return null;
			}
			conditions[i] = known == 1;
			if (animations[i] instanceof BedrockPoseAnimation bedrock) {
				bound[i] = BoundAnimations.get(bedrock.getAnimation(), model.getRelevantPartsByName(), model.getRootPart());
				// Only pure bound animations are accepted. Any other pose animation type except
				// single bone look disqualifies the whole pose.
				if (bound[i] == null || !bound[i].pure()) {
					return null;
				}
			} else if (!(animations[i] instanceof SingleBoneLookAnimation)) {
				return null;
			}
		}
		// Reusing the previous Plan keeps its interval, sinceEvaluation and recordedFrame values.
		Plan plan = reuse != null ? reuse : new Plan();
		plan.entity = entity;
		plan.state = state;
		plan.model = model;
		plan.layout = layout;
		plan.pose = pose;
		plan.modelTransformations = model.getTransformedParts();
		plan.poseTransformations = pose.getTransformedParts();
		plan.animations = animations;
		plan.conditions = conditions;
		plan.bound = bound;
		return plan;
	}

	private static final List<AnimationDriver.DriverState> RECORDED = new ArrayList<>();

	/** Bumped once per frame; compares against {@code Plan.recordedFrame} to see whether the entity was drawn. */
	private static long frame;

	/** Client frame counter, advanced elsewhere; {@link #beginFrame} runs once per value. */
	public static long clientFrame = 0;

	/** The last {@link #clientFrame} for which {@link #beginFrame} ran. */
	private static long scheduledFrame = -1;

	/**
	 * Waits for each recorded entity's previous job, then submits a new job for every entity drawn
	 * last frame that is still in the client world and due for evaluation.
	 */
	public static void beginFrame(float partialTick) {
		// Run at most once per client frame.
		if (clientFrame == scheduledFrame) {
			return;
		}
		scheduledFrame = clientFrame;
		frame++;

		// The budget counter is reset even when nothing was recorded.
		evaluationsThisFrame = 0;
		if (RECORDED.isEmpty()) {
			return;
		}
		class_310 client = class_310.method_1551();
		Quaternionf cameraRotation = client.field_1773.method_19418().method_23767();

		for (AnimationDriver.DriverState driver : RECORDED) {
			Plan plan = driver.plan;

			Job previous = driver.lastSubmitted;
			if (previous != null) {
				// Joining the previous job is required before the loop reuses driver.jobBuffer,
				// because a worker may still be writing into that buffer.
				previous.done.join();
			}
			driver.lastSubmitted = null;
			driver.job = null;

			// Only drivers recorded during the previous frame value are submitted. A stale plan
			// still has its old job joined and cleared.
			if (plan == null || plan.recordedFrame != frame - 1) {
				continue;
			}
			// The counter advances before the enabled, removal and world checks, so it keeps
			// counting even when a job is skipped.
			plan.sinceEvaluation++;
			if (!workersEnabled || plan.entity.method_31481() || plan.entity.method_37908() == null
				|| plan.entity.method_37908() != client.field_1687) {
				continue;
			}
			// With interval 3, an entity evaluated at count 0 is skipped at counts 1 and 2 and
			// submitted at 3.
			if (schedulerEnabled && plan.sinceEvaluation < plan.interval) {
				continue;
			}

			Job job = snapshot(plan, partialTick, cameraRotation);
			if (job == null) {
				continue;
			}
			job.modelTransformations = plan.modelTransformations;
			job.poseTransformations = plan.poseTransformations;
			job.animations = plan.animations;
			job.conditions = plan.conditions;
			job.bound = plan.bound;
			// A single buffer per driver is reused and is replaced only when the layout changes.
			if (driver.jobBuffer == null || driver.jobBuffer.layout != plan.layout) {
				driver.jobBuffer = new PoseBuffer(plan.layout);
			}
			job.result = driver.jobBuffer;
			job.done = CompletableFuture.runAsync(() -> evaluate(job), POOL);
			driver.job = job;
			driver.lastSubmitted = job;
			submitted++;
		}
		// Clearing the list means a driver is submitted again only if it is recorded during the
		// frame now starting.
		RECORDED.clear();
	}

	private static Job snapshot(Plan plan, float partialTick, Quaternionf cameraRotation) {
		PokemonEntity entity = plan.entity;
		if (!(plan.state instanceof PosableStateAccessor)) {
			return null;
		}
		Job job = new Job();

		// A freeze frame pins time: age becomes 0 and the frozen value times 20 replaces
		// partialTick, so the result equals freezeFrame seconds. Without a freeze, age 100 and
		// partialTick 0.5 give (100 + 0.5) / 20 = 5.025 seconds.
		float freezeFrame = entity.method_5841().method_12789(PokemonEntity.Companion.getFREEZE_FRAME());
		int age = freezeFrame != -1 ? 0 : ((PosableStateAccessor) plan.state).deltaclient$age();
		float freezePartialTicks = freezeFrame != -1 ? freezeFrame * 20 : partialTick;
		job.seconds = (age + freezePartialTicks) / 20;

		// The head yaw is made relative to the interpolated body yaw. When method_38563 holds,
		// both the pitch and this yaw are negated.
		float bodyYaw = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
		float headYaw = class_3532.method_17821(partialTick, entity.field_6259, entity.field_6241);
		headYaw -= bodyYaw;
		float pitch = class_3532.method_16439(partialTick, entity.field_6004, entity.method_36455());
		if (class_922.method_38563(entity)) {
			pitch *= -1;
			headYaw *= -1;
		}
		job.headYaw = class_3532.method_15393(headYaw);
		job.headPitch = pitch;
		job.ageInTicks = entity.field_6012 + partialTick;

		float limbSwing = 0;
		float limbSwingAmount = 0;
		// Limb values stay zero unless method_5805 is true. The swing is tripled when method_6109
		// is true, and the amount is capped at 1.
		if (entity.method_5805()) {
			limbSwingAmount = entity.field_42108.method_48570(partialTick);
			limbSwing = entity.field_42108.method_48572(partialTick);
			if (entity.method_6109()) {
				limbSwing *= 3;
			}
			if (limbSwingAmount > 1) {
				limbSwingAmount = 1;
			}
		}
		job.limbSwing = limbSwing;
		job.limbSwingAmount = limbSwingAmount;
		// Only the x and y components of the camera rotation are kept, and tryShortcut compares
		// exactly these two.
		job.cameraX = cameraRotation.x();
		job.cameraY = cameraRotation.y();
		return job;
	}

	/** Runs on a worker thread, into a buffer no other thread writes. */
	private static void evaluate(Job job) {
		MoLangEnvironment env = ENVIRONMENT.get();
		PoseBuffer buffer = job.result;

		// The buffer is cleared first, so no values from the previous job carry into this fold.
		buffer.reset();
		// base fold: model level parts then pose level parts at full weight
		for (ModelPartTransformation transformation : job.modelTransformations) {
			buffer.applyTransformation(transformation, 1);
		}
		for (ModelPartTransformation transformation : job.poseTransformations) {
			buffer.applyTransformation(transformation, 1);
		}

		MolangFrame frame = MolangFrame.current();
		frame.env = env;
		frame.animEnv = env;
		frame.animTime = job.seconds;

		PoseAnimation[] animations = job.animations;
		for (int i = 0; i < animations.length; i++) {
			// Uses the condition values captured when the plan was built, and never calls the live
			// condition from the worker.
			if (!job.conditions[i]) {
				continue;
			}
			BoundAnimation bound = job.bound[i];
			// A non-null bound entry marks a bedrock animation. Otherwise the entry must be a
			// single bone look whose bone is a class_630.
			if (bound != null) {
				bound.run(env, job.seconds, job.cameraX, job.cameraY, job.seconds,
					job.limbSwing, job.limbSwingAmount, job.ageInTicks, 1.0F, buffer.sink);
			} else if (animations[i] instanceof SingleBoneLookAnimation look
					&& look.getBone() instanceof class_630 head) {
				float lookPitch = look.getPitchMultiplier() * coerceIn(job.headPitch, look.getMinPitch(), look.getMaxPitch());
				float lookYaw = look.getYawMultiplier() * coerceIn(job.headYaw, look.getMinYaw(), look.getMaxYaw());
				// degrees to radians
				buffer.addRotation(head, lookPitch / 57.2958F, lookYaw / 57.2958F);
			}
		}
		buffer.evaluatedAt = job.seconds;
	}

	/**
	 * Clamps value into the range from min to max and throws if min is greater than max. For
	 * example, 50 within the range -30 to 30 gives 30.
	 */
	private static float coerceIn(float value, float min, float max) {
		if (min > max) {
			throw new IllegalArgumentException("Cannot coerce value to an empty range");
		}
		return value < min ? min : Math.min(value, max);
	}

	/**
	 * Applies the finished worker result when it was taken from exactly this draw's inputs, or, with
	 * the scheduler on, holds the previous reading. Returns false when the caller must evaluate normally.
	 */
	static boolean tryShortcut(AnimationDriver.DriverState driver, PosableModel model,
							   PosableState state, Pose pose, float limbSwing, float limbSwingAmount,
							   float ageInTicks, float headYaw, float headPitch) {
		Plan plan = driver.plan;
		Job pending = driver.job;
		// The pending job is cleared at once, so a result is applied by at most one draw. Every
		// early return below drops it.
		driver.job = null;
		if (plan == null || plan.state != state || plan.model != model || plan.pose != pose) {
			return false;
		}
		if (state.getPrimaryAnimation() != null || !state.getActiveAnimations().isEmpty()) {
			return false;
		}
		if (pose.getAnimations() != plan.animations) {
			return false;
		}
		if (!quiet(state, pose)) {
			return false;
		}
		// A condition that changed since the plan was made invalidates the result.
		PoseAnimation[] animations = plan.animations;
		for (int i = 0; i < animations.length; i++) {
			int known = ConditionMemo.lookup(state, animations[i]);
			// Unmemoized conditions are evaluated on this thread and stored, so later draws can
			// use them through lookup.
			boolean condition = known >= 0 ? known == 1
				: ConditionMemo.store(state, animations[i], conditionOf(animations[i], state));
			if (condition != plan.conditions[i]) {
				return false;
			}
		}
		if (pending != null) {
			Quaternionf camera = class_310.method_1551().field_1773.method_19418().method_23767();
			// Matching uses exact float equality, so any difference in time, limb, head or camera
			// input, even in the last bit, counts as a miss and sends the caller down the normal
			// path.
			if (pending.seconds != state.getAnimationSeconds() || pending.limbSwing != limbSwing
				|| pending.limbSwingAmount != limbSwingAmount || pending.ageInTicks != ageInTicks
				|| pending.headYaw != headYaw || pending.headPitch != headPitch
				|| pending.cameraX != camera.x() || pending.cameraY != camera.y()) {
				workerMisses++;
				return false;
			}
			// The join waits for the worker to finish, so copyFrom never reads a buffer that is
			// still being written.
			pending.done.join();
			if (AnimationVerifier.active()) {
				// While verifying, the main path evaluates and compares against this result.
				driver.verifyAgainst = pending.result;
				return false;
			}
			// The result is copied into driver.buffer rather than aliased, because jobBuffer is
			// overwritten by the next frame's job.
			driver.buffer.copyFrom(pending.result);
			plan.sinceEvaluation = 0;
			finish(driver, plan, state);
			workerHits++;
			return true;
		}
		// No queued result: reuse the previous reading while the entity is within its interval or the
		// frame is over budget, for fewer than 8 frames since the last evaluation.
		boolean overBudget = evaluationsThisFrame >= budget;
		if (!schedulerEnabled || (plan.sinceEvaluation >= plan.interval && !overBudget)
			|| driver.buffer == null || driver.buffer.layout != plan.layout) {
			return false;
		}
		// The cap of 8 limits how long the budget can keep a pose frozen.
		if (plan.sinceEvaluation >= 8) {
			return false;
		}
		finish(driver, plan, state);
		held++;
		return true;
	}

	/** Applies the driver's buffer to the parts and records the entity for the next frame. */
	private static void finish(AnimationDriver.DriverState driver, Plan plan, PosableState state) {
		driver.buffer.applyTo(plan.layout.parts);
		// each active single bone look leaves the stored pitch tilt at zero
		for (int i = 0; i < plan.animations.length; i++) {
			if (plan.conditions[i] && plan.animations[i] instanceof SingleBoneLookAnimation) {
				Float current = state.getNumbers().get("corrected_pitch_tilt_angle");
				// The number is written only when it is missing or nonzero, which avoids a put on
				// every held frame.
				if (current == null || current != 0) {
					state.getNumbers().put("corrected_pitch_tilt_angle", 0F);
				}
			}
		}
		// Re-recording here keeps the entity scheduled even though the normal path, which calls
		// record, was skipped.
		boolean alreadyRecorded = plan.recordedFrame == frame;
		plan.recordedFrame = frame;
		if (!alreadyRecorded) {
			RECORDED.add(driver);
		}
	}

	/** Evaluates an animation's condition for the given state. */
	private static boolean conditionOf(PoseAnimation animation, PosableState state) {
		// A condition that returns null or a non-Boolean result counts as false.
		return Boolean.TRUE.equals(animation.getCondition().invoke(state));
	}

	/**
	 * Whether every quirk of the pose is a simple quirk with nothing playing, no loops remaining,
	 * and its next occurrence still ahead of the current animation time.
	 */
	static boolean quiet(PosableState state, Pose pose) {
		for (ModelQuirk<?> quirk : pose.getQuirks()) {
			QuirkData data = state.getQuirks().get(quirk);
			if (!(data instanceof SimpleQuirkData simple)) {
				return false;
			}
			if (!simple.getAnimations().isEmpty() || simple.getPrimaryAnimation() != null) {
				return false;
			}
			if (simple.getRemainingLoops() != 0) {
				return false;
			}
			float nextOccurrenceSeconds = simple.getNextOccurrenceSeconds();
			// The quirk must be scheduled strictly in the future. For example, a next occurrence
			// at 12.0 with the animation time at 10.5 is quiet, while 0 or 10.5 is not.
			if (nextOccurrenceSeconds <= 0 || nextOccurrenceSeconds <= state.getAnimationSeconds()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Evaluation stride from the entity's projected height in pixels: the smaller it appears on
	 * screen, the more frames pass between evaluations.
	 */
	private static int interval(PokemonEntity entity) {
		class_310 client = class_310.method_1551();
		class_243 cameraPosition = client.field_1773.method_19418().method_19326();
		// The distance is clamped to at least 0.5 to avoid dividing by zero when the camera is at
		// the entity.
		double distance = Math.max(0.5, cameraPosition.method_1022(entity.method_19538()));
		double fov = Math.toRadians(((Integer) client.field_1690.method_41808().method_41753()).intValue());
		// method_17682 is divided by the visible span at that distance and scaled by method_4506.
		// For example, a value of 2 at distance 10 with a 70 degree field of view gives about
		// 0.143, and with method_4506 at 1080 that is about 154, which selects interval 1.
		double radiusPixels = entity.method_17682() / (2 * distance * Math.tan(fov / 2))
			* client.method_22683().method_4506();
		if (radiusPixels >= 120) return 1; //every frame
		if (radiusPixels >= 60) return 2; //every 2nd
		if (radiusPixels >= 30) return 3; //every 3rd
		return 4; //every 4th
	}

	/** Counts one full evaluation against this frame's budget. */
	static void counted() {
		evaluationsThisFrame++;
	}
}
