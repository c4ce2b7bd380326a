/*
 * Lets a wrapping block view report the client level it came from, or null, so lighting code can
 * still recognise the dimension.
 */
package com.dorsalio.deltaclient.grandunderground;

import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/** Exposes the originating client level from a wrapped block view. */
public interface CaveLightingView {
	@Nullable class_638 delta$caveLightingLevel();
}
