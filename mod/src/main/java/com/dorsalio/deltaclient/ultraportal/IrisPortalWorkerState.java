/*
 * Keeps one WorldRenderingSettings per thread, which callers read with current(). bind installs a
 * value, or clears the slot on null, and returns the previous value so the caller can restore it
 * by binding that value again.
 */
package com.dorsalio.deltaclient.ultraportal;

import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;

public final class IrisPortalWorkerState {
	public interface Owner {
		WorldRenderingSettings delta$irisSettings();
	}

	private static final ThreadLocal<WorldRenderingSettings> SETTINGS = new ThreadLocal<>();

	private IrisPortalWorkerState() {
	}

	public static WorldRenderingSettings current() {
		return SETTINGS.get();
	}

	public static WorldRenderingSettings bind(WorldRenderingSettings settings) {
		WorldRenderingSettings previous = SETTINGS.get();
		if (settings == null) SETTINGS.remove();
		else SETTINGS.set(settings);
		return previous;
	}
}
