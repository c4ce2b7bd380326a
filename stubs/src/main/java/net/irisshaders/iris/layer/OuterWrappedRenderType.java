// Stand-in for Iris's OuterWrappedRenderType (a render layer wrapped with an extra phase): only the
// members this mod calls. A stand-in class_1921 cannot be subclassed, so the wrapped layer is handed
// back as it is.
package net.irisshaders.iris.layer;

import net.minecraft.class_1921;
import net.minecraft.class_4668;

public final class OuterWrappedRenderType {
    private OuterWrappedRenderType() {
    }

    /** The layer wrapped once with the phase under the name. */
    public static class_1921 wrapExactlyOnce(String name, class_1921 wrapped, class_4668 extra) {
        return wrapped;
    }
}
