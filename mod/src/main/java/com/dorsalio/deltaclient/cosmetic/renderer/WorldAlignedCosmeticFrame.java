/*
 * Lets a renderer capture the pose of a source stack for one owner and later rebuild a scaled,
 * flipped copy of it for world-aligned cosmetics. Frames form a per-thread stack: enter pushes a
 * frame, createStack reads only the innermost one, and close restores the frame that was current
 * when it was created. Owner and source are matched by identity, so a mismatch simply yields null.
 */
package com.dorsalio.deltaclient.cosmetic.renderer;

import net.minecraft.class_4587;

import org.joml.Matrix4f;

public final class WorldAlignedCosmeticFrame implements AutoCloseable {
	private static final ThreadLocal<WorldAlignedCosmeticFrame> CURRENT = new ThreadLocal<>();

	private static final float PLAYER_MODEL_SCALE = 0.9375F;
	private static final float PLAYER_MODEL_ORIGIN = -1.501F;

	private final WorldAlignedCosmeticFrame previous;
	private final Object owner;
	private final class_4587 source;
	private final Matrix4f origin;
	private final float scale;

	private WorldAlignedCosmeticFrame(
		final Object owner,
		final class_4587 source,
		final float entityScale
	) {
		this.previous = CURRENT.get();
		this.owner = owner;
		this.source = source;
		// Copies the matrix at entry so later pushes or pops on the source do not shift the
		// captured origin.
		this.origin = new Matrix4f(source.method_23760().method_23761());
		// For example, an entity scale of 1.0 gives 0.9375.
		this.scale = entityScale * PLAYER_MODEL_SCALE;
	}

	public static WorldAlignedCosmeticFrame enter(
		final Object owner,
		final class_4587 source,
		final float entityScale
	) {
		final var frame = new WorldAlignedCosmeticFrame(owner, source, entityScale);
		CURRENT.set(frame);
		return frame;
	}

	public static class_4587 createStack(
		final Object owner,
		final class_4587 source
	) {
		final var frame = CURRENT.get();
		// Returns null unless the innermost frame was entered with these exact objects, so callers
		// must fall back to their own stack.
		if (frame == null || frame.owner != owner || frame.source != source) {
			return null;
		}

		final var animated = new class_4587();
		animated.method_34425(frame.origin);
		// Negative Y and Z scales mirror those axes, and the following translation is applied in
		// that scaled, mirrored space.
		animated.method_22905(frame.scale, -frame.scale, -frame.scale);
		animated.method_46416(0.0f, PLAYER_MODEL_ORIGIN, 0.0f);
		return animated;
	}

	@Override
	public void close() {
		// close restores the frame captured at construction, so frames must close in reverse order
		// of entry, as try-with-resources does.
		if (this.previous == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(this.previous);
		}
	}
}
