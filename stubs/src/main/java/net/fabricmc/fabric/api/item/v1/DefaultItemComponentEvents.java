// Stand-in for Fabric API's DefaultItemComponentEvents (changing items' default components): only
// the members this mod calls.
package net.fabricmc.fabric.api.item.v1;

import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1792;
import net.minecraft.class_9323;

/**
 * MODIFY's invoker hands one modify context to each listener in registration order.
 */
public final class DefaultItemComponentEvents {
    private DefaultItemComponentEvents() {
    }

    public static final Event<ModifyCallback> MODIFY = EventFactory.createArrayBacked(ModifyCallback.class, ls -> context -> {
        for (ModifyCallback l : ls) l.modify(context);
    });

    @FunctionalInterface
    public interface ModifyCallback {
        void modify(ModifyContext context);
    }

    @FunctionalInterface
    public interface ModifyContext {
        void modify(class_1792 item, Consumer<class_9323.class_9324> builder);
    }
}
