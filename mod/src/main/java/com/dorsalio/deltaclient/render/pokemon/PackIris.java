/*
 * Routes the batcher's three Iris interactions through a guarded front: wrapping a render type for
 * Iris's entity phase, stripping Iris wrappers, and reading the ids of what Iris is currently
 * rendering. Each method checks its own flag, which starts as whether Iris is loaded, then calls
 * into the nested Access class inside a try. A LinkageError or RuntimeException turns that one
 * flag off for the session, and the call returns its fallback: the input type, or zero ids. Iris
 * types are named only inside Access.
 */
package com.dorsalio.deltaclient.render.pokemon;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.batchedentityrendering.impl.WrappableRenderType;
import net.irisshaders.iris.layer.EntityRenderStateShard;
import net.irisshaders.iris.layer.OuterWrappedRenderType;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.irisshaders.iris.vertices.ImmediateState;
import net.minecraft.class_1921;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The batcher's only touchpoint with Iris.
 *
 * <p>When Iris is not loaded every call passes its input through unchanged.
 * Iris classes are referenced only from {@link Access}, and each capability
 * switches itself off after its first linkage or runtime failure.
 */
final class PackIris {
    private static final Logger LOGGER = LoggerFactory.getLogger("DeltaClient/PackBatch");

    private static final boolean LOADED =
            FabricLoader.getInstance().isModLoaded("iris");

    /**
     * Independent flags, so a failure in one capability leaves the other two working.
     */
    private static boolean wrap = LOADED;
    private static boolean unwrap = LOADED;
    private static boolean ids = LOADED;

    private PackIris() {}

    /** Wraps a render type in Iris's entity render state while a level is
     *  rendering and the pack defines entity ids. */
    static class_1921 wrapEntity(class_1921 type) {
        if (!wrap) {
            return type;
        }
        try {
            return Access.wrapEntity(type);
        } catch (LinkageError | RuntimeException e) {
            // Cleared on the first failure, so later calls return the type unchanged without
            // retrying or logging again.
            wrap = false;
            LOGGER.warn("Iris entity render type wrapping is unavailable; batched draws skip "
                    + "Iris's entity phase", e);
            return type;
        }
    }

    /** The innermost type behind Iris wrappers; other types pass through. */
    static class_1921 unwrap(class_1921 type) {
        if (!unwrap) {
            return type;
        }
        try {
            return Access.unwrap(type);
        } catch (LinkageError | RuntimeException e) {
            unwrap = false;
            LOGGER.warn("Iris render type unwrapping is unavailable", e);
            return type;
        }
    }

    /**
     * Fills {@code out} with Iris's currently rendered entity, block entity
     * and item ids, or zeros when they are unavailable.
     */
    static void entityIds(int[] out) {
        // Zeroed before any check, so callers get 0, 0, 0 when Iris is absent or disabled; out
        // needs at least three elements.
        out[0] = 0;
        out[1] = 0;
        out[2] = 0;
        if (!ids) {
            return;
        }
        try {
            Access.entityIds(out);
        } catch (LinkageError | RuntimeException e) {
            ids = false;
            LOGGER.warn("Iris entity ids are unavailable; shader packs see batched models "
                    + "without an entity id", e);
        }
    }

    /** Isolated so a missing Iris class disables one capability instead of
     *  failing the caller. */
    private static final class Access {
        static class_1921 wrapEntity(class_1921 type) {
            // Wraps only while a level is rendering and the pack defines entity ids; otherwise the
            // type comes back unchanged.
            if (ImmediateState.isRenderingLevel && WorldRenderingSettings.INSTANCE.getEntityIds() != null) {
                return OuterWrappedRenderType.wrapExactlyOnce("iris:entity", type,
                        EntityRenderStateShard.INSTANCE);
            }
            return type;
        }

        static class_1921 unwrap(class_1921 type) {
            // A wrapper answering null or itself ends the chain.
            while (type instanceof WrappableRenderType wrapper) {
                var inner = wrapper.unwrap();
                if (inner == null || inner == type) {
                    break;
                }
                type = inner;
            }
            return type;
        }

        static void entityIds(int[] out) {
            var state = CapturedRenderingState.INSTANCE;
            out[0] = state.getCurrentRenderedEntity();
            out[1] = state.getCurrentRenderedBlockEntity();
            out[2] = state.getCurrentRenderedItem();
        }
    }
}
