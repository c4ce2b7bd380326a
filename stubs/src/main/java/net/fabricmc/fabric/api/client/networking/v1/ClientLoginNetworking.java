// Stand-in for Fabric API's ClientLoginNetworking: keeps the login query receivers by channel; the
// host asks one with a server query and gets its answer.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_635;

public final class ClientLoginNetworking {
    private static final Map<class_2960, LoginQueryRequestHandler> RECEIVERS = new LinkedHashMap<>();

    private ClientLoginNetworking() {
    }

    public static boolean registerGlobalReceiver(class_2960 channel, LoginQueryRequestHandler handler) {
        if (RECEIVERS.containsKey(channel)) return false;
        RECEIVERS.put(channel, handler);
        return true;
    }

    /** The host's side: a server login query on the channel; the answer, or null when nothing listens. */
    public static CompletableFuture<class_2540> query(class_310 client, class_2960 channel, class_2540 buf) {
        LoginQueryRequestHandler handler = RECEIVERS.get(channel);
        return handler == null ? null : handler.receive(client, new class_635(), buf, future -> { });
    }

    @FunctionalInterface
    public interface LoginQueryRequestHandler {
        CompletableFuture<class_2540> receive(class_310 client, class_635 handler, class_2540 buf,
                Consumer<CompletableFuture<?>> callbacksConsumer);
    }
}
