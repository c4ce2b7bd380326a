// Stand-in for Fabric API's PayloadTypeRegistry: keeps each payload id's codec, one table per
// direction; an id can be registered once.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play S2C");
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");

    private final String name;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.containsKey(id.comp_2242())) {
            throw new IllegalArgumentException("Packet type " + id.comp_2242() + " is already registered in " + name);
        }
        codecs.put(id.comp_2242(), codec);
        return id;
    }

    /** The codec registered for an id, or null (read by the stand-in host). */
    @SuppressWarnings("unchecked")
    public class_9139<? super B, class_8710> codec(class_2960 id) {
        return (class_9139<? super B, class_8710>) codecs.get(id);
    }

    /**
     * Encodes a payload with its registered codec into this buffer and decodes it again, as the
     * other side reads it (used by the stand-in host); fails when its id is not registered here.
     */
    public class_8710 transmit(class_8710 payload, B buf) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<? super B, class_8710> codec = codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered " + name);
        codec.encode(buf, payload);
        return codec.decode(buf);
    }

    /** Every registered id, in registration order (read by the stand-in host). */
    public Map<class_2960, class_9139<? super B, ? extends class_8710>> entries() {
        return Collections.unmodifiableMap(codecs);
    }
}
