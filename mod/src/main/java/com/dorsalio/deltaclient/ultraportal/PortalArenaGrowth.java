/*
 * Computes arena capacities in elements. elementsForBytes rounds a byte count up to whole strides,
 * and targetCapacity grows capacity by half, capped at 8 MiB worth of elements, unless
 * minimumGrowth or the pending data demands more.
 */
package com.dorsalio.deltaclient.ultraportal;

public final class PortalArenaGrowth {
	public static final long MAX_SPARE_GROWTH_BYTES = 8 * 1024 * 1024;

	private PortalArenaGrowth() {
	}

	public static long elementsForBytes(long bytes, int stride) {
		if (bytes < 0 || stride <= 0) {
			throw new IllegalArgumentException("Invalid arena byte count or stride");
		}
		return bytes == 0 ? 0 : 1 + (bytes - 1) / stride;
	}

	/**
	 * Example: capacity 100, used 90, 400 pending bytes at stride 16 give 25 elements, so required
	 * is 115. Growth is min(50, 524288) = 50, and the result is max(115, 150) = 150. Math.addExact
	 * throws on overflow.
	 */
	public static long targetCapacity(long capacity, long used, long pendingBytes,
			int stride, int minimumGrowth) {
		if (capacity < 0 || used < 0 || used > capacity || minimumGrowth < 0) {
			throw new IllegalArgumentException("Invalid arena capacity");
		}
		long required = Math.addExact(used, elementsForBytes(pendingBytes, stride));
		long boundedGrowth = Math.min(
				Math.max(1L, capacity / 2),
				Math.max(1L, MAX_SPARE_GROWTH_BYTES / stride));
		long growth = Math.max(minimumGrowth, boundedGrowth);
		return Math.max(required, Math.addExact(capacity, growth));
	}
}
