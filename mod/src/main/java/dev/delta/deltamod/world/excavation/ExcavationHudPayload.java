/*
 * Defines the server-to-client packet that carries one excavation's HUD state, plus an Aimed
 * variant that also carries the aimed block's position. CODEC writes the fields in a fixed order,
 * and the decoder reads them back in that same order. Every decoded value then goes through the
 * same record constructors that guard outgoing snapshots, so received data is held to the same
 * bounds. init must run to register both packet types before either is sent or received.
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
 * S2C snapshot of an excavation's HUD state. All sizes and ranges are validated
 * on construction, so a decoded packet is bounded the same way as a sent one.
 */
public record ExcavationHudPayload(
        UUID id,
        class_2960 dimension,
        class_2338 origin,
        int style,
        String title,
        int stability,
        int maximum,
        int finds,
        boolean closed,
        String message,
        Target target,
        int lootSequence,
        List<Reward> rewards,
        int sequence,
        int effect,
        class_2338 effectPos
) implements class_8710 {

    /**
     * Effect codes carried in effect. The value travels as one byte read unsigned, so 0 to 255 can
     * arrive, and the constructor keeps only NONE through DISCOVERY.
     */
    public static final int NONE = 0;
    public static final int HIT = 1;
    public static final int WEAK = 2;
    public static final int RESTORE = 3;
    public static final int FRACTURE = 4;
    public static final int DISCOVERY = 5;
    /**
     * Caps the reward list twice: in the constructor, and in rewardsDecode before any entry is
     * read from the buffer.
     */
    public static final int MAX_REWARDS = 6;

    public static final class_8710.class_9154<ExcavationHudPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("delta", "excavation_hud_v1"));

    /**
     * Java evaluates the decoder's constructor arguments left to right, so each read lines up with
     * the matching write below. Reordering either side, or the record components, puts the two out
     * of step.
     */
    public static final class_9139<class_9129, ExcavationHudPayload> CODEC =
            class_9139.method_56437((buf, p) -> {
                buf.method_10797(p.id);
                buf.method_10812(p.dimension);
                buf.method_10807(p.origin);
                buf.method_52997(p.style);
                buf.method_10788(p.title, 80);
                buf.method_10804(p.stability);
                buf.method_10804(p.maximum);
                buf.method_10804(p.finds);
                buf.method_52964(p.closed);
                buf.method_10788(p.message, 160);
                // A boolean flag goes before the optional target so the decoder knows whether the
                // target's fields follow; the decoder's conditional read mirrors this test.
                buf.method_52964(p.target != null);
                if (p.target != null) {
                    Target t = p.target;
                    buf.method_10812(t.texture); buf.method_10788(t.name, 80);
                    buf.method_52997(t.role); buf.method_10804(t.cost);
                    buf.method_52964(t.weak);
                }
                buf.method_10804(p.lootSequence);
                // The list size is sent as its own value so rewardsDecode can bound it before
                // reading any entries.
                buf.method_10804(p.rewards.size());
                for (Reward r : p.rewards) {
                    buf.method_10812(r.item); buf.method_10788(r.name, 160);
                    buf.method_10804(r.count); buf.method_53002(r.model);
                    buf.method_52964(r.foil);
                }
                buf.method_10804(p.sequence);
                buf.method_52997(p.effect);
                buf.method_10807(p.effectPos);
            }, buf -> new ExcavationHudPayload(
                    buf.method_10790(), buf.method_10810(), buf.method_10811(),
                    buf.readUnsignedByte(), buf.method_10800(80),
                    buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    buf.readBoolean(), buf.method_10800(160),
                    buf.readBoolean() ? new Target(buf.method_10810(), buf.method_10800(80),
                            buf.readUnsignedByte(), buf.method_10816(), buf.readBoolean()) : null,
                    buf.method_10816(), rewardsDecode(buf), buf.method_10816(),
                    buf.readUnsignedByte(), buf.method_10811()));

    /**
     * Refuses out-of-range snapshots with IllegalArgumentException, and this also applies while
     * decoding. effectPos is compared by squared distance: 20 blocks from origin gives 400 and
     * passes, while 25 gives 625 and exceeds 576 (24 squared). stability must lie between 0 and
     * maximum, so maximum 1 allows only stability 0 or 1.
     */
    public ExcavationHudPayload {
        if (style < 0 || style > 7 || title.length() > 80 || maximum < 1
                || maximum > 500 || stability < 0 || stability > maximum
                || finds < 0 || finds > 4096 || message.length() > 160
                || sequence < 0 || lootSequence < 0
                || effect < NONE || effect > DISCOVERY
                || effectPos.method_10262(origin) > 576.0 || rewards.size() > MAX_REWARDS) {
            throw new IllegalArgumentException("Invalid excavation HUD snapshot");
        }
        // List.copyOf stores an unmodifiable list, so later changes to the caller's list do not
        // reach the snapshot.
        rewards = List.copyOf(rewards);
    }

    /**
     * Registers the v1 payload and the Aimed v2 payload. Aimed reuses the HUD codec, so both rely
     * on the same field order.
     */
    public static void init() {
        PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
        PayloadTypeRegistry.playS2C().register(Aimed.TYPE, Aimed.CODEC);
    }

    @Override
    public class_8710.class_9154<ExcavationHudPayload> method_56479() {
        return TYPE;
    }

    /** The block the HUD is currently aimed at. */
    public record Target(class_2960 texture, String name, int role, int cost, boolean weak) {
        /**
         * role is sent as one byte read unsigned, so values above 7 must be refused here. cost may
         * range from -6 to 10.
         */
        public Target {
            if (name.length() > 80 || role < 0 || role > 7 || cost < -6 || cost > 10) {
                throw new IllegalArgumentException("Invalid excavation target");
            }
        }
    }

    /** Preview of one reward; {@code model} is at least -1. */
    public record Reward(class_2960 item, String name, int count, int model, boolean foil) {
        /**
         * count ranges from 1 to 9999, and model may be -1 but nothing lower.
         */
        public Reward {
            if (name.length() > 160 || count < 1 || count > 9999 || model < -1) {
                throw new IllegalArgumentException("Invalid excavation reward preview");
            }
        }
    }

    /** HUD snapshot together with the target's position, which is present exactly
     *  when the HUD has a target. */
    public record Aimed(ExcavationHudPayload hud, class_2338 position) implements class_8710 {
        public static final class_8710.class_9154<Aimed> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("delta", "excavation_hud_v2"));
        public static final class_9139<class_9129, Aimed> CODEC = class_9139.method_56437(
                (buf, value) -> {
                    // The position is written only when the HUD has a target, and the decoder
                    // reads it only under the same test, so the constructor's pairing rule holds
                    // on both ends.
                    ExcavationHudPayload.CODEC.encode(buf, value.hud);
                    if (value.hud.target() != null) buf.method_10807(value.position);
                }, buf -> {
                    ExcavationHudPayload hud = ExcavationHudPayload.CODEC.decode(buf);
                    return new Aimed(hud, hud.target() == null ? null : buf.method_10811());
                });

        public Aimed {
            if ((hud.target() == null) != (position == null)) {
                throw new IllegalArgumentException("Missing or unexpected excavation target position");
            }
        }

        @Override public class_8710.class_9154<Aimed> method_56479() { return TYPE; }
    }

    /** Reads the bounded list of reward previews. */
    private static List<Reward> rewardsDecode(class_9129 buf) {
        int count = buf.method_10816();
        // Checked before the ArrayList is sized, so a negative or oversized count from the buffer
        // never drives an allocation; a count of 7, for example, fails here before any entry is
        // read.
        if (count < 0 || count > MAX_REWARDS) throw new DecoderException("Too many excavation reward previews");
        List<Reward> rewards = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Each Reward is validated as it is built, so one bad entry aborts the whole decode
            // with IllegalArgumentException.
            rewards.add(new Reward(buf.method_10810(), buf.method_10800(160), buf.method_10816(),
                    buf.readInt(), buf.readBoolean()));
        }
        return rewards;
    }
}
