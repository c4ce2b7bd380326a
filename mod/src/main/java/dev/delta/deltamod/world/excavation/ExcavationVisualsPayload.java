/*
 * Defines the server-to-client packet listing the highlighted block surfaces of one excavation,
 * together with its colour, style and stability. The encoder writes the fields in turn. The
 * decoder checks counts and ranges as it reads and rejects malformed data with DecoderException
 * before building the record. init registers the type.
 */
package dev.delta.deltamod.world.excavation;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C snapshot of an excavation's visible surfaces, bounded in count and in
 * distance from the origin.
 */
public record ExcavationVisualsPayload(
        UUID id,
        class_2960 dimension,
        class_2338 origin,
        int color,
        int style,
        float stability,
        List<Surface> surfaces
) implements class_8710 {
    /**
     * Bit flags combined in Surface.flags; for example, ORE | CORE is 5. All four together give
     * 15, the highest value the decoder accepts.
     */
    public static final int ORE = 1;
    public static final int WEAK = 2;
    public static final int CORE = 4;
    public static final int HINT = 8;
    public static final int MAX_SURFACES = 64;

    public static final class_8710.class_9154<ExcavationVisualsPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("delta", "excavation_visuals_v1"));

    public static final class_9139<class_9129, ExcavationVisualsPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                buf.method_10797(payload.id);
                buf.method_10812(payload.dimension);
                buf.method_10807(payload.origin);
                buf.method_53002(payload.color);
                buf.method_52997(payload.style);
                buf.method_52941(payload.stability);
                buf.method_10804(payload.surfaces.size());
                for (Surface surface : payload.surfaces) {
                    buf.method_10807(surface.pos);
                    buf.method_52997(surface.faces);
                    buf.method_52997(surface.flags);
                }
            },
            buf -> {
                UUID id = buf.method_10790();
                class_2960 dimension = buf.method_10810();
                class_2338 origin = buf.method_10811();
                int color = buf.readInt();
                int style = buf.readUnsignedByte();
                float stability = buf.readFloat();
                int count = buf.method_10816();
                // Checked before the list is sized, so an oversized count, or a stability of NaN
                // or 1.5, stops decoding at once.
                if (count < 0 || count > MAX_SURFACES || style > 7 || !Float.isFinite(stability)
                        || stability < 0.0F || stability > 1.0F) {
                    throw new DecoderException("Invalid excavation snapshot");
                }
                List<Surface> surfaces = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    class_2338 pos = buf.method_10811();
                    int faces = buf.readUnsignedByte();
                    int flags = buf.readUnsignedByte();
                    // Each surface must lie within 24 blocks of origin by squared distance; a
                    // surface 25 blocks away gives 625, which exceeds 576. faces must fit in six
                    // bits, and flags in the four flag bits.
                    if (origin.method_10262(pos) > 24.0 * 24.0 || faces > 63 || flags > 15) {
                        throw new DecoderException("Invalid excavation surface");
                    }
                    surfaces.add(new Surface(pos, faces, flags));
                }
                return new ExcavationVisualsPayload(id, dimension, origin, color, style, stability,
                        surfaces);
            });

    public ExcavationVisualsPayload {
        // Only the size is checked here, so the range checks in the decoder apply to received
        // packets, not to ones built for sending.
        if (surfaces.size() > MAX_SURFACES) throw new IllegalArgumentException("Too many excavation surfaces");
        surfaces = List.copyOf(surfaces);
    }

    public static void init() {
        PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
    }

    @Override
    public class_8710.class_9154<ExcavationVisualsPayload> method_56479() {
        return TYPE;
    }

    public record Surface(class_2338 pos, int faces, int flags) {
    }
}
