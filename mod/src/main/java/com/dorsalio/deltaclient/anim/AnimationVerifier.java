/*
 * Compares the poses produced by the cached animation path against a reference run of the
 * original, while a frame countdown is positive. A caller snapshots the parts with snapshot, runs
 * the original through runOriginal to get the expected values, resets the parts to the earlier
 * snapshot, runs the cached path, and then calls check. checkBuffers compares two finished
 * PoseBuffers instead. All counters and samples are shared static state that start clears and
 * report prints.
 */
package com.dorsalio.deltaclient.anim;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_630;

/**
 * Checks that the cached animation path produces what the original does. Part transforms are
 * snapshotted, the original is run as a reference, and the result is compared against the cached
 * path's output with a relative tolerance of 1e-4. A few mismatches are kept as samples for the
 * report.
 */
public final class AnimationVerifier {

	/** Frames left to keep checking. */
	public static int framesLeft = 0;

	/** Set while the original is being run as a reference, so the verifier does not re-enter itself. */
	static boolean reentrant = false;

	/** Counts of runs compared since the last start, plus the worst relative error observed. */
	public static long checked = 0;
	public static long mismatched = 0;
	public static double worst = 0;
	/**
	 * Holds at most 8 formatted mismatch lines, and only the first 8 mismatches since start are
	 * kept.
	 */
	public static final List<String> samples = new ArrayList<>();

	private AnimationVerifier() {}

	/** True while the reference re-run is in progress, so the cached path must stay out of the way. */
	public static boolean reentrant() {
		return reentrant;
	}

	/**
	 * Returns false during runOriginal, so a reference run is never checked against itself, and
	 * false once endFrame has counted framesLeft down to zero.
	 */
	public static boolean active() {
		return framesLeft > 0 && !reentrant;
	}

	/** Capture a part transform snapshot before running the original. */
	public static float[] snapshot(class_630[] parts) {
		return capture(parts);
	}

	/** Restore a pre-state so the replay starts from the same place the original did. */
	public static void reset(class_630[] parts, float[] before) {
		restore(parts, before);
	}

	/** Compare the current part transforms against the expected snapshot. */
	public static void check(String label, class_630[] parts, float[] expected, boolean expectedVis, boolean actualVis) {
		compare(label, parts, expected, expectedVis, actualVis);
	}

	/** Called once per frame; counts down the frames left to check. */
	public static void endFrame() {
		if (framesLeft > 0) {
			framesLeft--;
		}
	}

	/**
	 * Starts a new verification window of the given number of frames and discards the previous
	 * results. A frames value of zero or less leaves checking inactive.
	 */
	public static void start(int frames) {
		framesLeft = frames;
		checked = 0;
		mismatched = 0;
		worst = 0;
		samples.clear();
	}

	/**
	 * Packs 10 floats per part into one flat array, so part i starts at index i * 10. For example,
	 * three parts give 30 values, and the second part occupies indices 10 to 19.
	 */
	static float[] capture(class_630[] parts) {
		// position, rotation, scale, then the visibility flag, per part.
		float[] out = new float[parts.length * 10];
		for (int i = 0; i < parts.length; i++) {
			class_630 part = parts[i];
			int at = i * 10;
			out[at]     = part.field_3657;
			out[at + 1] = part.field_3656;
			out[at + 2] = part.field_3655;
			out[at + 3] = part.field_3654;
			out[at + 4] = part.field_3675;
			out[at + 5] = part.field_3674;
			out[at + 6] = part.field_37938;
			out[at + 7] = part.field_37939;
			out[at + 8] = part.field_37940;
			// Stores the boolean flag as 1 or 0 so that compare can treat it like the numeric
			// values.
			out[at + 9] = part.field_3665 ? 1 : 0;
		}
		return out;
	}

	/**
	 * Reverses capture using the same 10-slot layout. The values array must hold at least
	 * parts.length * 10 entries, and any nonzero slot 9 restores the flag as true.
	 */
	static void restore(class_630[] parts, float[] values) {
		for (int i = 0; i < parts.length; i++) {
			class_630 part = parts[i];
			int at = i * 10;
			part.field_3657  = values[at];
			part.field_3656  = values[at + 1];
			part.field_3655  = values[at + 2];
			part.field_3654 = values[at + 3];
			part.field_3675 = values[at + 4];
			part.field_3674 = values[at + 5];
			part.field_37938   = values[at + 6];
			part.field_37939   = values[at + 7];
			part.field_37940   = values[at + 8];
			part.field_3665 = values[at + 9] != 0;
		}
	}

	/** Run the original as a reference and snapshot the result, with the cached path held off. */
	public static float[] runOriginal(class_630[] parts, Runnable original) {
		// Sets the flag before the run and clears it in finally, so an exception thrown by the
		// original cannot leave the cached path disabled.
		reentrant = true;
		try {
			original.run();
		} finally {
			reentrant = false;
		}
		// The snapshot is taken after the original has written to the parts, so it holds the
		// reference result rather than the starting state.
		return capture(parts);
	}

	/**
	 * Here dual holds the expected values and the live parts hold the values under test. The
	 * largest relative error over all slots becomes roughest, and offTensor records the slot where
	 * it occurred, which identifies part offTensor / 10 at slot offTensor % 10.
	 */
	static void compare(String label, class_630[] parts, float[] dual, boolean dualVis, boolean scalarVis) {
		checked++;
		float[] scalar = capture(parts);
		double roughest = 0;
		int offTensor = -1;
		for (int i = 0; i < scalar.length; i++) {
			double err = Math.abs(scalar[i] - dual[i]);
			// Dividing by at least 1 makes small values behave like an absolute tolerance.
			// Expected 0.002 with 0.0025 observed gives 0.0005, which is a mismatch, while
			// expected 200 with 200.01 observed gives 5e-5, which passes.
			double scale = Math.max(1.0, Math.abs(dual[i]));
			double relative = err / scale;
			if (Float.isNaN(scalar[i]) && Float.isNaN(dual[i])) {
				continue;
			}
			if (Float.isNaN(scalar[i]) != Float.isNaN(dual[i])) {
				relative = Double.POSITIVE_INFINITY;
			}
			if (relative > roughest) {
				roughest = relative;
				offTensor = i;
			}
		}
		// A disagreement in the separately passed visibility result always counts as a mismatch,
		// because 1.0 is above the 1e-4 threshold.
		if (dualVis != scalarVis) {
			roughest = Math.max(roughest, 1.0);
		}
		worst = Math.max(worst, roughest);
		if (roughest > 1e-4) {
			mismatched++;
			if (samples.size() < 8) {
				samples.add(String.format(Locale.ROOT, "%s field %d expected %.5f got %.5f (result %s/%s)",
					label, offTensor, offTensor >= 0 ? dual[offTensor] : 0f, offTensor >= 0 ? scalar[offTensor] : 0f,
					dualVis, scalarVis));
			}
		}
	}

	/** Compare two finished buffers. */
	public static void checkBuffers(String label, PoseBuffer dual, PoseBuffer scalar) {
		// Buffers with different layouts are skipped entirely and are not counted as checked.
		if (dual.layout != scalar.layout) {
			return;
		}
		// The array length assumes rot and scl have the same length as pos, which matches the way
		// fill copies them.
		float[] a = new float[dual.pos.length * 3 + dual.vis.length];
		float[] b = new float[a.length];
		fill(dual, a);
		fill(scalar, b);
		checked++;
		double roughest = 0;
		int offTensor = -1;
		for (int i = 0; i < a.length; i++) {
			// The second buffer (scalar) is the reference in this method, so the sample reports b
			// as expected and a as the value obtained.
			double scale = Math.max(1.0, Math.abs(b[i]));
			double relative = Math.abs(a[i] - b[i]) / scale;
			if (Float.isNaN(a[i]) != Float.isNaN(b[i])) {
				relative = Double.POSITIVE_INFINITY;
			}
			if (relative > roughest) {
				roughest = relative;
				offTensor = i;
			}
		}
		worst = Math.max(worst, roughest);
		if (roughest > 1e-4) {
			mismatched++;
			if (samples.size() < 8) {
				samples.add(String.format(Locale.ROOT, "%s value %d expected %.5f got %.5f", label, offTensor, b[offTensor], a[offTensor]));
			}
		}
	}

	/**
	 * Lays out positions, rotations and scales as three blocks of n floats each, followed by one
	 * float per visibility flag.
	 */
	private static void fill(PoseBuffer b, float[] out) {
		int n = b.pos.length;
		System.arraycopy(b.pos, 0, out, 0, n);
		System.arraycopy(b.rot, 0, out, n, n);
		System.arraycopy(b.scl, 0, out, 2 * n, n);
		for (int i = 0; i < b.vis.length; i++) {
			out[3 * n + i] = b.vis[i] ? 1f : 0f;
		}
	}

	/** A short report of the counts followed by the collected samples. */
	public static String[] report() {
		List<String> lines = new ArrayList<>();
		// Appends a note while frames remain, because the counts are then still partial.
		lines.add(String.format(Locale.ROOT, "Verify: %d animation runs compared, %d differ by more than 1e-4, worst relative error %.2e%s",
			checked, mismatched, worst, framesLeft > 0 ? " (still running " + framesLeft + " frames)" : ""));
		lines.addAll(samples);
		return lines.toArray(new String[0]);
	}
}
