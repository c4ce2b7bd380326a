/*
 * Spreads the reallocation of an Iris RenderTargets set's color and depth textures across many
 * calls. beginStep builds a Plan of queued Allocation jobs for the requested size and runs at most
 * one job per call. Once every job has run, verifyReady commits the plan by swapping the new
 * texture ids into the targets and their framebuffers. After that, consumeColor and consumeDepth
 * report which per-target resizes can be skipped, and finish releases the plan. A static identity
 * map gives each RenderTargets exactly one owner, and the entry points compare
 * class_310.method_1551().field_1687 against the value captured at construction.
 */
package com.dorsalio.deltaclient.ultraportal;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.mixin.iris.IrisPortalFramebufferAccessor;
import com.dorsalio.deltaclient.mixin.iris.IrisPortalGlResourceAccessor;
import com.dorsalio.deltaclient.mixin.iris.IrisPortalRenderTargetAccessor;
import com.dorsalio.deltaclient.mixin.iris.IrisPortalRenderTargetsAccessor;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.irisshaders.iris.gl.IrisRenderSystem;
import net.irisshaders.iris.gl.framebuffer.GlFramebuffer;
import net.irisshaders.iris.gl.texture.DepthBufferFormat;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.targets.DepthTexture;
import net.irisshaders.iris.targets.RenderTarget;
import net.irisshaders.iris.targets.RenderTargets;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.joml.Vector2i;
import org.lwjgl.opengl.GL11;

/**
 * Stages portal-local Iris targets across frames and publishes one validated set.
 *
 * <p>Each set of render targets has one owner, bound to the detached level it was created in.
 */
public final class IrisPortalTargetResize implements AutoCloseable {
	/**
	 * Keyed by identity, so each RenderTargets instance maps to its own owner. An entry is removed
	 * only by close.
	 */
	private static final Map<RenderTargets, IrisPortalTargetResize> OWNERS = new IdentityHashMap<>();
	/**
	 * True only while a queued mipmap job runs, so recordMipmap ignores any mipmap generation that
	 * the staging itself performs.
	 */
	private static boolean warmingMipmaps;

	private final RenderTargets targets;
	private final class_638 ownerLevel;
	/**
	 * Texture ids seen being mipmapped. They decide which staged color textures get a warmup job,
	 * and commit rewrites them to the new ids.
	 */
	private final MipmapUsage mipmaps;
	/**
	 * Null when no resize is in progress. Otherwise it holds the staged textures until finish or
	 * close releases them.
	 */
	private Plan plan;
	private long stepCalls;
	private long textureAllocations;
	private long colorTextureAllocations;
	private long depthTextureAllocations;
	private long completedPlans;
	private long discardedPlans;
	private long skippedColorResizes;
	private long skippedDepthResizes;
	private long stepNanos;
	private long maxStepNanos;
	private int lastStepAllocations;
	private int maxAllocationsPerStep;
	private long mipWarmups;
	private int lastStepMipmapWarmups;
	private int lastStepWork;
	private int maxWorkPerStep;

	/**
	 * Registration happens last; a second owner for the same targets throws and leaves the first
	 * one registered.
	 */
	IrisPortalTargetResize(RenderTargets targets, MipmapUsage mipmaps) {
		requirePreview();
		this.targets = targets;
		this.ownerLevel = class_310.method_1551().field_1687;
		this.mipmaps = mipmaps;
		if (OWNERS.putIfAbsent(targets, this) != null) {
			throw new IllegalStateException("Portal render targets already have a resize owner");
		}
	}

	/**
	 * Stays true while any plan exists, including a committed plan that is waiting for finish, so
	 * the caller keeps stepping until finish clears it.
	 */
	boolean needs(int width, int height) {
		return plan != null
				|| targets.getCurrentWidth() != width
				|| targets.getCurrentHeight() != height;
	}

	/**
	 * Returns true once the targets can be published at width by height. The per-step counters are
	 * reset before the early returns, so snapshot shows zero work for a step that did nothing.
	 */
	boolean beginStep(int width, int height) {
		requirePreview();
		if (class_310.method_1551().field_1687 != ownerLevel) {
			throw new IllegalStateException("Portal resize must run inside its owning detached level");
		}
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Invalid portal target size");
		}
		stepCalls++;
		lastStepAllocations = 0;
		lastStepMipmapWarmups = 0;
		lastStepWork = 0;
		if (!needs(width, height)) return true;
		IrisPortalRenderTargetsAccessor access = (IrisPortalRenderTargetsAccessor) targets;
		DepthBufferFormat format = access.delta$portalDepthFormat();
		// A plan for another size or depth format is discarded, which deletes its unpublished
		// textures. For example, switching from 800x600 to 1024x768 mid-staging throws away the
		// 800x600 work and starts over.
		if (plan == null || !plan.matches(width, height, format)) {
			if (plan != null) {
				plan.close();
				plan = null;
				discardedPlans++;
			}
			// After a discard the requested size may already be the current one, and then there is
			// nothing to stage.
			if (targets.getCurrentWidth() == width && targets.getCurrentHeight() == height) return true;
			plan = new Plan(targets, width, height, format);
		}
		// Called every step because textures can be recorded as mipmapped after the plan was
		// built. The per-storage flag prevents duplicates, and the jobs are appended after the
		// texture jobs that create what they mipmap.
		plan.queueMipmaps(mipmaps.textures);
		if (plan.ready()) return true;
		long start = System.nanoTime();
		try {
			// Only one job runs per call, so each step costs at most one texture creation or one
			// mipmap warmup.
			Allocation allocation = plan.allocations.get(plan.next);
			allocation.allocate();
			// next advances only after allocate returns, so a job that throws is run again on the
			// next step, and the finally block still records its time.
			plan.next++;
			if (allocation.mipmap) {
				mipWarmups++;
				lastStepMipmapWarmups = 1;
			} else {
				textureAllocations++;
				if (allocation.depth) depthTextureAllocations++;
				else colorTextureAllocations++;
				lastStepAllocations = 1;
				maxAllocationsPerStep = Math.max(maxAllocationsPerStep, lastStepAllocations);
			}
			lastStepWork = 1;
			maxWorkPerStep = Math.max(maxWorkPerStep, lastStepWork);
		} finally {
			long elapsed = System.nanoTime() - start;
			stepNanos += elapsed;
			maxStepNanos = Math.max(maxStepNanos, elapsed);
		}
		return plan.ready();
	}

	/**
	 * Width and height report the plan's target while staging and the current size otherwise.
	 * pending(false) counts the remaining texture jobs and pending(true) the remaining mipmap
	 * jobs.
	 */
	PortalIrisBridge.ResizeSnapshot snapshot() {
		return new PortalIrisBridge.ResizeSnapshot(stepCalls, textureAllocations,
				colorTextureAllocations, depthTextureAllocations, completedPlans, discardedPlans,
				skippedColorResizes, skippedDepthResizes, maxAllocationsPerStep,
				lastStepAllocations, stepNanos, maxStepNanos, pending(false),
				plan == null ? targets.getCurrentWidth() : plan.width,
				plan == null ? targets.getCurrentHeight() : plan.height,
				mipWarmups, lastStepMipmapWarmups, lastStepWork, maxWorkPerStep,
				pending(true), mipmaps.textures.size(), mipmaps.calls);
	}

	/**
	 * Counts the jobs from plan.next onward whose mipmap flag equals the argument; it returns 0
	 * without a plan.
	 */
	private int pending(boolean mipmap) {
		if (plan == null) return 0;
		int remaining = 0;
		for (int index = plan.next; index < plan.allocations.size(); index++) {
			if (plan.allocations.get(index).mipmap == mipmap) remaining++;
		}
		return remaining;
	}

	@Override
	public void close() {
		RenderSystem.assertOnRenderThread();
		// The two-argument remove unregisters only if the map still points at this instance.
		OWNERS.remove(targets, this);
		if (plan != null) {
			plan.close();
		}
		plan = null;
	}

	/**
	 * Throws unless called on the render thread, with PortalSceneContext active, and with
	 * field_1687 being a PortalPreviewLevel.
	 */
	private static void requirePreview() {
		RenderSystem.assertOnRenderThread();
		if (!PortalSceneContext.isActive()
				|| !(class_310.method_1551().field_1687 instanceof PortalPreviewLevel)) {
			throw new IllegalStateException("Portal target staging requires a detached world scope");
		}
	}

	/**
	 * Ignores non-2D targets, calls made off the render thread or outside an active context, and
	 * the staging's own warmups.
	 */
	public static void recordMipmap(int texture, int target) {
		if (warmingMipmaps || target != GL11.GL_TEXTURE_2D || !RenderSystem.isOnRenderThread()
				|| !PortalSceneContext.isActive()) return;
		IrisPortalPipeline.recordMipmap(texture);
	}

	/**
	 * Does nothing without an owner and plan, or when the targets already have the requested size
	 * and format. Otherwise the plan must be fully staged and matching before commit, and commit
	 * returns early when repeated.
	 */
	public static void verifyReady(RenderTargets targets, int width, int height,
			DepthBufferFormat format) {
		IrisPortalTargetResize owner = eligible(targets);
		if (owner == null || owner.plan == null) return;
		if (targets.getCurrentWidth() == width && targets.getCurrentHeight() == height
				&& ((IrisPortalRenderTargetsAccessor) targets).delta$portalDepthFormat() == format) {
			return;
		}
		if (!owner.plan.ready() || !owner.plan.matches(width, height, format)) {
			throw new IllegalStateException("Tried to publish a portal target before its resize completed");
		}
		owner.plan.commit(targets, owner.mipmaps);
	}

	/**
	 * Returns true only after commit, when both the recorded and the actual size equal the
	 * request. Removing the entry makes each target skippable at most once per plan.
	 */
	public static boolean consumeColor(RenderTargets targets, RenderTarget target,
			int width, int height) {
		IrisPortalTargetResize owner = eligible(targets);
		if (owner == null || owner.plan == null || !owner.plan.committed) return false;
		Dimensions expected = owner.plan.colors.get(target);
		if (expected == null || expected.width != width || expected.height != height
				|| target.getWidth() != width || target.getHeight() != height) {
			return false;
		}
		owner.plan.colors.remove(target);
		owner.skippedColorResizes++;
		return true;
	}

	/**
	 * depths gains an entry only when a depth job has run, and removing it makes the skip
	 * one-shot.
	 */
	public static boolean consumeDepth(RenderTargets targets, DepthTexture target, int width,
			int height, DepthBufferFormat format) {
		IrisPortalTargetResize owner = eligible(targets);
		if (owner == null || owner.plan == null || !owner.plan.committed) return false;
		if (!owner.plan.matches(width, height, format) || owner.plan.depths.remove(target) == null) {
			return false;
		}
		owner.skippedDepthResizes++;
		return true;
	}

	/**
	 * Runs only for a committed, matching plan. Closing the plan then frees the replaced color
	 * textures and, through the swapped ids, the old depth textures.
	 */
	public static void finish(RenderTargets targets, int width, int height,
			DepthBufferFormat format) {
		IrisPortalTargetResize owner = eligible(targets);
		if (owner == null || owner.plan == null || !owner.plan.committed
				|| !owner.plan.matches(width, height, format)) {
			return;
		}
		IrisPortalRenderTargetsAccessor access = (IrisPortalRenderTargetsAccessor) targets;
		access.delta$portalFullClear(true);
		access.delta$portalTranslucentDepthDirty(false);
		access.delta$portalHandDepthDirty(false);
		owner.completedPlans++;
		owner.plan.close();
		owner.plan = null;
	}

	/**
	 * Returns null, which turns every static hook into a no-op, when called off the render thread,
	 * outside an active context, without an owner, or when field_1687 differs from ownerLevel.
	 */
	private static IrisPortalTargetResize eligible(RenderTargets targets) {
		if (!RenderSystem.isOnRenderThread() || !PortalSceneContext.isActive()) return null;
		IrisPortalTargetResize owner = OWNERS.get(targets);
		return owner == null
				|| class_310.method_1551().field_1687 != owner.ownerLevel
				? null : owner;
	}

	private record Dimensions(int width, int height) {
	}

	final static class MipmapUsage {
		final IntSet textures = new IntOpenHashSet();
		long calls;
	}

	/**
	 * The depth and mipmap flags steer only the counters in beginStep.
	 */
	private record Allocation(boolean depth, boolean mipmap, Runnable operation) {
		void allocate() {
			operation.run();
		}
	}

	/**
	 * Jobs run in order: for each resized color target the main then the alternate texture, then
	 * both depth textures, then any mipmap jobs appended later. next indexes the first job not yet
	 * run.
	 */
	private static final class Plan implements AutoCloseable {
		final int width;
		final int height;
		final DepthBufferFormat format;
		final List<Allocation> allocations = new ArrayList<>();
		/**
		 * Holds the expected size for every non-null target, including targets whose size already
		 * matches.
		 */
		final Map<RenderTarget, Dimensions> colors = new IdentityHashMap<>();
		/**
		 * Used as an identity set of depth textures whose replacement has been created.
		 */
		final Map<DepthTexture, Boolean> depths = new IdentityHashMap<>();
		final List<ColorStorage> colorStorage = new ArrayList<>();
		final List<DepthStorage> depthStorage = new ArrayList<>();
		int next;
		boolean committed;
		boolean closed;

		Plan(RenderTargets targets, int width, int height, DepthBufferFormat format) {
			this.width = width;
			this.height = height;
			this.format = format;
			PackDirectives directives =
					((IrisPortalRenderTargetsAccessor) targets).delta$portalPackDirectives();
			for (int index = 0; index < targets.getRenderTargetCount(); index++) {
				RenderTarget target = targets.get(index);
				if (target == null) continue;
				// The pack may scale individual targets, so their size can differ from width and
				// height.
				Vector2i dimensions = directives.getTextureScaleOverride(index, width, height);
				int targetWidth = dimensions.x;
				int targetHeight = dimensions.y;
				colors.put(target, new Dimensions(targetWidth, targetHeight));
				// Already the right size: it is recorded in colors, but no textures are staged for
				// it.
				if (target.getWidth() == targetWidth && target.getHeight() == targetHeight) continue;
				stageColor(target, targetWidth, targetHeight, false);
				stageColor(target, targetWidth, targetHeight, true);
			}
			// Both depth textures are always restaged, at the plan's unscaled size and format.
			stageDepth(targets.getDepthTextureNoTranslucents());
			stageDepth(targets.getDepthTextureNoHand());
		}

		private void stageDepth(DepthTexture texture) {
			DepthStorage storage = new DepthStorage(texture);
			depthStorage.add(storage);
			allocations.add(new Allocation(true, false, () -> {
				storage.pending = new DepthTexture("portal staged depth", width, height, format);
				depths.put(texture, Boolean.TRUE);
			}));
		}

		private void stageColor(RenderTarget target, int width, int height, boolean alternate) {
			ColorStorage storage = new ColorStorage(target, width, height, alternate);
			colorStorage.add(storage);
			allocations.add(new Allocation(false, false, () -> {
				storage.pending = IrisRenderSystem.createTexture(GL11.GL_TEXTURE_2D);
				((IrisPortalRenderTargetAccessor) target).delta$portalSetupTexture(storage.pending,
						width, height, !target.getInternalFormat().getPixelFormat().isInteger(),
						alternate);
			}));
		}

		/**
		 * Queues a warmup only for staged textures whose original id was recorded as mipmapped and
		 * whose pixel format is not integer.
		 */
		void queueMipmaps(IntSet previouslyMipmapped) {
			for (ColorStorage storage : colorStorage) {
				if (storage.mipmapQueued || !previouslyMipmapped.contains(storage.original)
						|| storage.target.getInternalFormat().getPixelFormat().isInteger()) continue;
				storage.mipmapQueued = true;
				allocations.add(new Allocation(false, true, () -> {
					warmingMipmaps = true;
					try {
						IrisRenderSystem.generateMipmaps(storage.pending, GL11.GL_TEXTURE_2D);
					} finally {
						warmingMipmaps = false;
					}
				}));
			}
		}

		void commit(RenderTargets targets, MipmapUsage mipmaps) {
			if (committed) return;
			if (!ready()) throw new IllegalStateException("Incomplete portal attachment set");
			// Set before any swap, so a repeated call returns at the first check.
			committed = true;

			Int2IntOpenHashMap replacements = new Int2IntOpenHashMap();
			for (ColorStorage storage : colorStorage) {
				IrisPortalRenderTargetAccessor access = (IrisPortalRenderTargetAccessor) storage.target;
				if (storage.alternate) access.delta$portalAltTexture(storage.pending);
				else access.delta$portalMainTexture(storage.pending);
				storage.published = true;
				access.delta$portalWidth(storage.width);
				access.delta$portalHeight(storage.height);
				replacements.put(storage.original, storage.pending);
				// Moves the mipmap record to the new id, so later plans still queue warmups for
				// it.
				if (mipmaps.textures.remove(storage.original)) mipmaps.textures.add(storage.pending);
			}
			for (DepthStorage storage : depthStorage) {
				// The ids are swapped rather than replaced: the existing DepthTexture objects take
				// the new textures and the staged objects take the old ids, so destroying pending
				// later frees the old textures.
				int original = storage.target.getTextureId();
				((IrisPortalGlResourceAccessor) storage.target).delta$portalResourceId(storage.pending.getTextureId());
				((IrisPortalGlResourceAccessor) storage.pending).delta$portalResourceId(original);
			}

			IrisPortalRenderTargetsAccessor access = (IrisPortalRenderTargetsAccessor) targets;
			for (GlFramebuffer framebuffer : access.delta$portalFramebuffers()) {
				for (Int2IntMap.Entry attachment :
						((IrisPortalFramebufferAccessor) framebuffer).delta$portalColorAttachments()
								.int2IntEntrySet()) {
					// Int2IntOpenHashMap returns 0 for a missing key, and 0 is never a generated
					// GL texture name, so attachments that were not replaced keep their texture.
					int replacement = replacements.get(attachment.getIntValue());
					if (replacement != 0) {
						framebuffer.addColorAttachment(attachment.getIntKey(), replacement);
					}
				}
			}
			// The depth framebuffers are reattached to the ids that the swap above just installed.
			access.delta$portalTranslucentDepthFramebuffer()
					.addDepthAttachment(targets.getDepthTextureNoTranslucents().getTextureId());
			access.delta$portalHandDepthFramebuffer()
					.addDepthAttachment(targets.getDepthTextureNoHand().getTextureId());
		}

		@Override
		public void close() {
			if (closed) return;
			closed = true;
			for (ColorStorage storage : colorStorage) {
				// Before publish the staged texture is unused and is deleted. After publish the
				// original has been replaced, so it is deleted instead.
				int release = storage.published ? storage.original : storage.pending;
				if (release != 0) GlStateManager._deleteTexture(release);
				storage.pending = 0;
			}
			for (DepthStorage storage : depthStorage) {
				if (storage.pending != null) storage.pending.destroy();
				storage.pending = null;
			}
		}

		boolean ready() {
			// Mipmap jobs appended later can turn this false again.
			return next == allocations.size();
		}

		boolean matches(int width, int height, DepthBufferFormat format) {
			return this.width == width && this.height == height && this.format == format;
		}
	}

	private static final class ColorStorage {
		final RenderTarget target;
		final int width;
		final int height;
		final int original;
		final boolean alternate;
		int pending;
		boolean mipmapQueued;
		boolean published;

		ColorStorage(RenderTarget target, int width, int height, boolean alternate) {
			this.target = target;
			this.width = width;
			this.height = height;
			this.alternate = alternate;
			// Captures the id in place when staging starts; commit maps this id to pending.
			this.original = alternate ? target.getAltTexture() : target.getMainTexture();
		}
	}

	private static final class DepthStorage {
		final DepthTexture target;
		DepthTexture pending;

		DepthStorage(DepthTexture target) {
			this.target = target;
		}
	}
}
