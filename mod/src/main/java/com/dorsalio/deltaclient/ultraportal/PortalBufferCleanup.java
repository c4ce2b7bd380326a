/*
 * Releases the buffers held by a class_4599. close first lets PortalIrisBridge release its
 * buffers, then closes the vanilla side in a finally block, so that runs even if the release
 * throws. closeVanilla closes the shared and fixed builders of three buffer sources, then the
 * object from method_22997() and the pool from method_54640().
 */
package com.dorsalio.deltaclient.ultraportal;

import com.dorsalio.deltaclient.mixin.PortalBufferSourceAccessor;
import com.dorsalio.deltaclient.mixin.PortalOutlineBufferAccessor;
import com.dorsalio.deltaclient.mixin.PortalRenderBuffersAccessor;

import net.minecraft.class_4597;
import net.minecraft.class_4599;
import net.minecraft.class_9799;

public final class PortalBufferCleanup {
	public interface Pool {
		void delta$closePortalPool();
	}

	private PortalBufferCleanup() {
	}

	public static void close(class_4599 buffers) {
		try {
			PortalIrisBridge.releaseBuffers(buffers);
		} finally {
			closeVanilla(buffers);
		}
	}

	public static void closeVanilla(class_4599 buffers) {
		PortalRenderBuffersAccessor raw = (PortalRenderBuffersAccessor) buffers;
		closeSource(raw.delta$rawBufferSource());
		closeSource(raw.delta$rawCrumblingSource());
		closeSource(((PortalOutlineBufferAccessor) raw.delta$rawOutlineSource()).delta$outlineBuffer());
		buffers.method_22997().close();
		((Pool) buffers.method_54640()).delta$closePortalPool();
	}

	private static void closeSource(class_4597.class_4598 source) {
		PortalBufferSourceAccessor access = (PortalBufferSourceAccessor) source;
		access.delta$sharedBuffer().close();
		for (class_9799 builder : access.delta$fixedBuffers().values()) {
			builder.close();
		}
	}
}
