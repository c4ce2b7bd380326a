/*
 * Exposes setters for the static controller mouse X, controller mouse Y and controller mouse
 * validity fields, so other code can write those fields directly.
 */
package com.dorsalio.deltaclient.mixin.vivecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "org/vivecraft/client_vr/gameplay/screenhandlers/GuiHandler", remap = false)
public interface VivecraftGuiHandlerAccessor {
	@Accessor("CONTROLLER_MOUSE_X")
	static void deltaclient$setControllerMouseX(double value) {
		// This body is not meant to run, because the mixin accessor supplies the real
		// implementation. The error is thrown only if that replacement did not happen.
		throw new AssertionError();
	}

	@Accessor("CONTROLLER_MOUSE_Y")
	static void deltaclient$setControllerMouseY(double value) {
		throw new AssertionError();
	}

	@Accessor("CONTROLLER_MOUSE_VALID")
	static void deltaclient$setControllerMouseValid(boolean value) {
		throw new AssertionError();
	}
}
