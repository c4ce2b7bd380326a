/*
 * Shader-pack state for the cave ore models. active is true while a shader pack is in use, which
 * makes CaveOreModels bake a separate host layer and ore overlay. unsupportedShaders is true when a
 * shader pack is in use but the Iris block-context mixin that neutralises the host layer is not
 * applied, and the ores then keep their own model. run marks the host layer while it is emitted,
 * and background reports that mark to IrisCaveOreMaterialMixin on the same thread.
 */
package dev.delta.deltamod.client.ore;

import com.dorsalio.deltaclient.compat.IrisCompat;
import com.dorsalio.deltaclient.ultraportal.PortalIrisBridge;

public final class CaveOreShaderContext {
    /** Set on the meshing thread while the host layer of an ore is emitted. */
    private static final ThreadLocal<Boolean> BACKGROUND = ThreadLocal.withInitial(() -> false);

    private CaveOreShaderContext() {
    }

    public static boolean active() {
        return IrisCompat.isShaderPackInUse();
    }

    public static boolean unsupportedShaders() {
        return active() && !PortalIrisBridge.isSupported();
    }

    public static boolean background() {
        return BACKGROUND.get();
    }

    public static void run(Runnable emit) {
        // The earlier value is restored, so a nested run keeps the outer mark.
        boolean previous = BACKGROUND.get();
        BACKGROUND.set(true);
        try {
            emit.run();
        } finally {
            BACKGROUND.set(previous);
        }
    }
}
