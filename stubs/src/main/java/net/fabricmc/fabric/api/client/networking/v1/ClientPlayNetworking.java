// Stand-in for Fabric API's ClientPlayNetworking: keeps the receivers by payload id; send encodes the
// payload with its registered C2S codec into a packet buffer and records it as sent; the host
// delivers server payloads through deliver, which encodes and decodes them with their S2C codec
// before the receiver gets them.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
    private static final List<class_8710> SENT = new ArrayList<>();
    private static boolean connected;

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type.comp_2242())) return false;
        RECEIVERS.put(type.comp_2242(), handler);
        return true;
    }

    public static PlayPayloadHandler<?> unregisterGlobalReceiver(class_2960 id) {
        return RECEIVERS.remove(id);
    }

    /** True while connected to a server and the payload id is registered for sending. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return canSend(type.comp_2242());
    }

    public static boolean canSend(class_2960 id) {
        return connected && PayloadTypeRegistry.playC2S().codec(id) != null;
    }

    public static void send(class_8710 payload) {
        SENT.add(PayloadTypeRegistry.playC2S().transmit(payload, new class_9129(Unpooled.buffer())));
    }

    public static PacketSender getSender() {
        return ClientPlayNetworking::send;
    }

    // ---- the host's side ----

    /** Marks the connection open or closed (canSend answers false while closed). */
    public static void setConnected(boolean open) {
        connected = open;
    }

    /** Every payload the client sent, as the server decoded it. */
    public static List<class_8710> sent() {
        return Collections.unmodifiableList(SENT);
    }

    public static void clearSent() {
        SENT.clear();
    }

    public static Map<class_2960, PlayPayloadHandler<?>> receivers() {
        return Collections.unmodifiableMap(RECEIVERS);
    }

    /** Encodes a server payload with its S2C codec, decodes it again and hands it to its receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean deliver(class_8710 payload, class_310 client) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9129 buf = new class_9129(Unpooled.buffer());
        class_8710 decoded = PayloadTypeRegistry.playS2C().transmit(payload, buf);
        return receive(id, buf, decoded, client);
    }

    /** Hands a decoded payload to its receiver once its bytes are all read; false with no receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean receive(class_2960 id, class_9129 buf, class_8710 decoded, class_310 client) {
        if (buf.isReadable()) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        PlayPayloadHandler handler = RECEIVERS.get(id);
        if (handler == null) return false;
        Context context = new Context() {
            @Override
            public class_310 client() {
                return client;
            }

            @Override
            public class_746 player() {
                return client.field_1724;
            }

            @Override
            public PacketSender responseSender() {
                return getSender();
            }
        };
        handler.receive(decoded, context);
        return true;
    }

    // Added for payloads whose client side only reads (their encoder writes nothing): the server's
    // bytes are decoded with the S2C codec and handed to the receiver as deliver does.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean deliverBytes(class_2960 id, io.netty.buffer.ByteBuf bytes, class_310 client) {
        class_9129 buf = new class_9129(bytes);
        class_8710 decoded = (class_8710) ((net.minecraft.class_9139) PayloadTypeRegistry.playS2C().codec(id)).decode(buf);
        return receive(id, buf, decoded, client);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }
}
