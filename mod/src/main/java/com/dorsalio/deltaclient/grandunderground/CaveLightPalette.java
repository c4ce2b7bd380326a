/*
 * Computes one lightmap colour from a sky level and the vanilla block-light colours. An ambient
 * colour is looked up from a precomputed 16-row table, darkened by world darkening and darkness,
 * then screen-blended with the block light vanilla added over its own zero-light baseline. Night
 * vision finally scales the colour toward its brightest channel reaching full intensity, and the
 * result is packed as opaque ABGR.
 */
package com.dorsalio.deltaclient.grandunderground;

public final class CaveLightPalette {
	/**
	 * One RGB row per sky level 0 to 15, built once when the class loads.
	 */
	private static final double[][] AMBIENT = createAmbientRows();

	private CaveLightPalette() {
	}

	public static int compose(
		final int skyLevel,
		final int vanillaZeroABGR,
		final int vanillaBlockABGR,
		final double gamma,
		final float darkness,
		final float worldDarkening,
		final float nightVision
	) {
		final var ambient = AMBIENT[Math.max(0, Math.min(15, skyLevel))];
		// Gamma 0 keeps 92% of the ambient colour, gamma 1 keeps all of it; values outside 0..1
		// are clamped first.
		final double ambientFactor = 0.92 + 0.08 * unit(gamma);
		final double dimming = unit(worldDarkening);
		final double dark = unit(darkness);
		// Full world darkening cuts red by 30% and green and blue by 40%; darkness is then
		// subtracted evenly and the result clamped at zero.
		double red = unit(ambient[0] * ambientFactor * (1.0 - 0.30 * dimming) - dark);
		double green = unit(ambient[1] * ambientFactor * (1.0 - 0.40 * dimming) - dark);
		double blue = unit(ambient[2] * ambientFactor * (1.0 - 0.40 * dimming) - dark);

		// Shifts 0, 8 and 16 pick the red, green and blue bytes of the ABGR colours.
		final double blockRed = contribution(vanillaZeroABGR, vanillaBlockABGR, 0);
		final double blockGreen = contribution(vanillaZeroABGR, vanillaBlockABGR, 8);
		final double blockBlue = contribution(vanillaZeroABGR, vanillaBlockABGR, 16);
		// Screen blending never exceeds 1.0: an ambient of 0.5 with added light 0.4 gives 0.5 +
		// 0.5 × 0.4 = 0.7.
		red = screen(red, blockRed);
		green = screen(green, blockGreen);
		blue = screen(blue, blockBlue);

		final double strongest = Math.max(red, Math.max(green, blue));
		if (strongest > 0.0) {
			// Full night vision scales so the strongest channel reaches 1.0, for example a
			// strongest of 0.5 gives a boost of 2; an all-black colour is skipped to avoid
			// dividing by zero.
			final double boost = 1.0 + unit(nightVision) * ((1.0 / strongest) - 1.0);
			red *= boost;
			green *= boost;
			blue *= boost;
		}
		// Alpha is forced opaque, and each channel is clamped and rounded to 0..255.
		return 0xFF000000
			| channel(blue) << 16
			| channel(green) << 8
			| channel(red);
	}

	private static double contribution(final int zero, final int block, final int shift) {
		final int mask = 0xFF << shift;
		final int baseline = (zero & mask) >>> shift;
		final int lit = (block & mask) >>> shift;
		// No added light when the block colour is not brighter than the baseline; a baseline of
		// 255 is excluded as it would divide by zero.
		if (lit <= baseline || baseline == 0xFF) {
			return 0.0;
		}
		// For example, a baseline of 51 and a lit value of 153 give 102 / 204 = 0.5.
		return (double) (lit - baseline) / (255 - baseline);
	}

	private static double screen(final double ambient, final double addedLight) {
		return ambient + (1.0 - ambient) * addedLight;
	}

	private static int channel(final double value) {
		return (int) Math.round(unit(value) * 255.0);
	}

	private static double unit(final double value) {
		// NaN is treated as 0 so it can never reach the packed colour.
		return Double.isNaN(value) ? 0.0 : Math.max(0.0, Math.min(1.0, value));
	}

	// Linearly interpolates the ambient colour between anchor sky levels.
	private static double[][] createAmbientRows() {
		final int[] levels = {0, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
		final double[][] anchors = {
			{0.360, 0.390, 0.510}, {0.420, 0.440, 0.570}, {0.450, 0.470, 0.590},
			{0.540, 0.510, 0.460}, {0.590, 0.550, 0.480}, {0.640, 0.590, 0.480},
			{0.700, 0.640, 0.500}, {0.740, 0.680, 0.540}, {0.770, 0.730, 0.620},
			{0.800, 0.770, 0.660}, {0.820, 0.790, 0.680}, {0.860, 0.830, 0.720},
			{0.900, 0.870, 0.760}
		};
		final double[][] rows = new double[16][3];
		// Each pair of neighbouring anchors fills every level between them; shared end levels are
		// written twice with the same value. For example, level 1 red is 0.360 + (1/3) × 0.060 =
		// 0.380.
		for (int anchor = 0; anchor < levels.length - 1; anchor++) {
			final int start = levels[anchor];
			final int end = levels[anchor + 1];
			for (int level = start; level <= end; level++) {
				final double fraction = (double) (level - start) / (end - start);
				for (int channel = 0; channel < 3; channel++) {
					rows[level][channel] = anchors[anchor][channel]
						+ fraction * (anchors[anchor + 1][channel] - anchors[anchor][channel]);
				}
			}
		}
		// Slightly dims the brighter rows from sky level 8 upwards.
		for (int level = 8; level < rows.length; level++) {
			// Level 15 red ends at 0.900 × 0.90 = 0.810.
			final double factor = switch (level) {
				case 8 -> 0.97;
				case 9 -> 0.94;
				case 10 -> 0.92;
				default -> 0.90;
			};
			for (int channel = 0; channel < 3; channel++) {
				rows[level][channel] *= factor;
			}
		}
		return rows;
	}
}
