// Stand-in for Fabric API's ServerPlayNetworking: keeps the receivers by payload id; send encodes the
// payload with its registered S2C codec, decodes it again and records it on the player's connection;
// the host hands a client payload to its receiver through receive, which encodes and decodes it with
// its C2S codec first.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type.comp_2242())) return false;
        RECEIVERS.put(type.comp_2242(), handler);
        return true;
    }

    /** True when the payload id is registered for sending to clients (every stand-in client takes it). */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return PayloadTypeRegistry.playS2C().codec(type.comp_2242()) != null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        player.field_13987.method_14364(PayloadTypeRegistry.playS2C().transmit(payload, new class_9129(Unpooled.buffer())));
    }

    // ---- the host's side ----

    public static Map<class_2960, PlayPayloadHandler<?>> receivers() {
        return Collections.unmodifiableMap(RECEIVERS);
    }

    /** Encodes a client payload with its C2S codec, decodes it again and hands it to its receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean receive(class_3222 player, class_8710 payload) {
        class_8710 decoded = PayloadTypeRegistry.playC2S().transmit(payload, new class_9129(Unpooled.buffer()));
        PlayPayloadHandler handler = RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler == null) return false;
        handler.receive(decoded, new Context() {
            @Override
            public MinecraftServer server() {
                return player.field_13995;
            }

            @Override
            public class_3222 player() {
                return player;
            }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
