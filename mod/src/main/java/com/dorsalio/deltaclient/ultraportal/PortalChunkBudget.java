/*
 * Bounds chunk work per round. Preparation allows up to four jobs, fewer as outstanding results
 * approach 16, with later jobs cut off after one millisecond. Uploads are capped at four results
 * and 2 MiB. Each begin method resets its counters, so call it before the matching try calls.
 */
package com.dorsalio.deltaclient.ultraportal;

public final class PortalChunkBudget {
	public static final int MAX_PREPARATION_STEPS = 4;
	public static final long PREPARATION_NANOS = 1_000_000;
	public static final int MAX_OUTSTANDING_RESULTS = 16;
	public static final int MAX_UPLOAD_RESULTS = 4;
	public static final long MAX_UPLOAD_BYTES = 2 * 1024 * 1024;

	private long preparationStarted;
	private int preparationSteps;
	private int availableSteps;
	private int uploadResults;
	private long uploadBytes;

	public void beginPreparation(long now, int outstandingResults) {
		preparationStarted = now;
		preparationSteps = 0;
		// Example: 14 outstanding results allow min(4, 2) = 2 steps. With 16 or more the limit is
		// 0, so even the first tryPrepare is refused.
		availableSteps = Math.min(MAX_PREPARATION_STEPS,
				Math.max(0, MAX_OUTSTANDING_RESULTS - outstandingResults));
	}

	public boolean tryPrepare(long now) {
		if (preparationSteps >= availableSteps) return false;
		// Always make progress, but bound extra work after the first job.
		if (preparationSteps != 0 && now - preparationStarted >= PREPARATION_NANOS) {
			return false;
		}
		preparationSteps++;
		return true;
	}

	public void beginUpload() {
		uploadResults = 0;
		uploadBytes = 0;
	}

	public boolean tryUpload(long bytes) {
		if (bytes < 0) throw new IllegalArgumentException("Negative mesh size");
		if (uploadResults >= MAX_UPLOAD_RESULTS) return false;
		// A single oversized mesh is still accepted on its own.
		if (uploadResults != 0 && bytes > MAX_UPLOAD_BYTES - uploadBytes) return false;
		uploadResults++;
		uploadBytes += bytes;
		return true;
	}
}
