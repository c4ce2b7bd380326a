// Stand-in for Fabric API's WorldRenderEvents: only the members this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Each event's invoker calls its listeners in registration order, and they run only when some code
 * calls invoker(). The block-outline invoker returns false at the first listener that refuses and
 * skips the rest; with no refusal, or no listeners, it returns true.
 */
public final class WorldRenderEvents {
    private WorldRenderEvents() {
    }

    public static final Event<BeforeEntities> BEFORE_ENTITIES = EventFactory.createArrayBacked(BeforeEntities.class, ls -> c -> {
        for (BeforeEntities l : ls) l.beforeEntities(c);
    });

    @FunctionalInterface
    public interface BeforeEntities {
        void beforeEntities(WorldRenderContext context);
    }

    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class, ls -> c -> {
        for (AfterEntities l : ls) l.afterEntities(c);
    });

    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = EventFactory.createArrayBacked(AfterTranslucent.class, ls -> c -> {
        for (AfterTranslucent l : ls) l.afterTranslucent(c);
    });

    public static final Event<DebugRender> BEFORE_DEBUG_RENDER = EventFactory.createArrayBacked(DebugRender.class, ls -> c -> {
        for (DebugRender l : ls) l.beforeDebugRender(c);
    });

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface DebugRender {
        void beforeDebugRender(WorldRenderContext context);
    }

    // Added for the distortion dome: the last world-render stage.
    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class, ls -> c -> {
        for (Last l : ls) l.onLast(c);
    });

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }

    // Added for the Ultra portals: whether a block's outline is drawn; a listener returning false hides it.
    public static final Event<BlockOutline> BLOCK_OUTLINE = EventFactory.createArrayBacked(BlockOutline.class, ls -> (c, o) -> {
        for (BlockOutline l : ls) if (!l.onBlockOutline(c, o)) return false;
        return true;
    });

    @FunctionalInterface
    public interface BlockOutline {
        boolean onBlockOutline(WorldRenderContext context, WorldRenderContext.BlockOutlineContext outline);
    }
}
