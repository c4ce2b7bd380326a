// Stand-in for Iris's WrappableRenderType (a render layer that wraps another): only the members this
// mod calls.
package net.irisshaders.batchedentityrendering.impl;

import net.minecraft.class_1921;

public interface WrappableRenderType {
    /** The wrapped layer. */
    class_1921 unwrap();
}
