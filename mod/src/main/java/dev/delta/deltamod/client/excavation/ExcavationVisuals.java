/*
 * Keeps short-lived excavation snapshots sent by the server and, every sixth client tick, draws
 * them as particle strands on block faces near the player. The packet receiver and the end-of-tick
 * handler share the snapshot map, the tick counter and the world the map belongs to. Both discard
 * every snapshot when the client's world changes, and disconnecting clears them too. A snapshot
 * lives 65 ticks unless a packet with the same id refreshes it, and init must run once to register
 * the receiver and both events.
 */
package dev.delta.deltamod.client.excavation;

import dev.delta.deltamod.world.excavation.ExcavationVisualsPayload;
import dev.delta.deltamod.world.ore.CaveOreMaterials;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.joml.Vector3f;

public final class ExcavationVisuals {
    /**
     * Keyed by payload id; insertion order decides which snapshots draw first when the particle
     * budget runs out.
     */
    private static final Map<UUID, Snapshot> SNAPSHOTS = new LinkedHashMap<>();
    /**
     * World the stored snapshots were received in; it is compared by reference, so any world
     * switch discards them.
     */
    private static class_638 owner;
    /**
     * Counts client ticks; expiry times and the 6- and 12-tick cadences are measured against it.
     */
    private static long ticks;

    private ExcavationVisuals() {
    }

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(ExcavationVisualsPayload.TYPE, (payload, context) -> {
            class_638 level = context.client().field_1687;
            // A packet can arrive before the next tick notices a new world, so the switch is
            // handled here as well.
            if (owner != level) {
                SNAPSHOTS.clear();
                owner = level;
            }
            // Keeps only payloads for the world's current dimension, and only while that dimension
            // is CaveOreMaterials.DIMENSION.
            if (level == null || !level.method_27983().method_29177().equals(CaveOreMaterials.DIMENSION)
                    || !payload.dimension().equals(level.method_27983().method_29177())) {
                return;
            }
            if (payload.surfaces().isEmpty()) {
                SNAPSHOTS.remove(payload.id());
            } else if (SNAPSHOTS.size() < 32 || SNAPSHOTS.containsKey(payload.id())) {
                SNAPSHOTS.put(payload.id(), new Snapshot(payload, ticks + 65));
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            SNAPSHOTS.clear();
            owner = null;
        });
        ClientTickEvents.END_CLIENT_TICK.register(ExcavationVisuals::tick);
    }

    private static void tick(class_310 client) {
        ticks++;
        class_638 level = client.field_1687;
        if (owner != level) {
            SNAPSHOTS.clear();
            owner = level;
        }
        // While paused nothing is drawn or expired, but ticks still advances, so paused time
        // counts toward expiry.
        if (level == null || client.field_1724 == null || client.method_1493()) {
            return;
        }
        // A snapshot stored at tick 100 expires at 165 and is removed on tick 166.
        SNAPSHOTS.values().removeIf(snapshot -> snapshot.expires < ticks);
        if (ticks % 6 != 0) {
            return;
        }
        // Caps the number of particles spawned per visual update across all snapshots.
        int budget = 120;
        for (Snapshot snapshot : SNAPSHOTS.values()) {
            ExcavationVisualsPayload packet = snapshot.packet;
            // Skips snapshots whose origin block centre is more than 48 blocks away (squared
            // distance over 2304).
            if (client.field_1724.method_5707(class_243.method_24953(packet.origin())) > 48 * 48) continue;
            // Unpacks 0xRRGGBB into 0–1 channels, so 0xFF8000 gives roughly (1, 0.5, 0).
            Vector3f color = new Vector3f(((packet.color() >> 16) & 255) / 255f, ((packet.color() >> 8) & 255) / 255f, (packet.color() & 255) / 255f);
            for (ExcavationVisualsPayload.Surface surface : packet.surfaces()) {
                // An exhausted budget ends the whole update, so later snapshots in map order get
                // nothing.
                if (budget <= 0) return;
                if (!level.method_8393(surface.pos().method_10263() >> 4, surface.pos().method_10260() >> 4)) continue;
                class_2680 state = level.method_8320(surface.pos());
                if (state.method_26215()) continue;
                // Flag bit 2 marks a hazard. Hazards always draw, other surfaces on about one
                // update in four, and flagless ones not at all above 0.35 stability.
                boolean hazard = (surface.flags() & 2) != 0;
                if ((surface.flags() == 0 && packet.stability() > .35f) || (!hazard && level.field_9229.method_43048(4) != 0)) continue;
                for (class_2350 side : class_2350.values()) {
                    // faces is a bitmask indexed by direction ordinal.
                    if ((surface.faces() & (1 << side.ordinal())) == 0) continue;
                    // Face centre, pushed 0.505 out from the block centre so particles sit just
                    // past the surface.
                    class_243 center = class_243.method_24953(surface.pos()).method_1019(class_243.method_24954(side.method_10163()).method_1021(.505));
                    // uAxis lies in the face plane (X for up and down faces, Y otherwise); vAxis,
                    // the normal crossed with it, is the other in-plane direction.
                    class_243 uAxis = side.method_10166() == class_2350.class_2351.field_11052 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
                    class_243 vAxis = class_243.method_24954(side.method_10163()).method_1036(uAxis);
                    int strands = hazard ? 5 : 2;
                    // Each particle drawn costs one from budget; the loop stops when either
                    // strands or budget runs out.
                    for (int strand = 0; strand < strands && budget-- > 0; strand++) {
                        // Hazard strands sit at -0.5, -0.25, 0, 0.25 and 0.5; scaled by 0.7 they
                        // span ±0.35 along uAxis.
                        double along = hazard ? strand / 4d - .5 : level.field_9229.method_43058() - .5;
                        // A sine with a phase from the block's x and z shifts each point up to
                        // 0.065 across the face.
                        double across = Math.sin(along * 14 + surface.pos().method_10263() + surface.pos().method_10260()) * .065;
                        class_243 point = center.method_1019(uAxis.method_1021(along * .7)).method_1019(vAxis.method_1021(across));
                        level.method_8406(new class_2390(hazard ? new Vector3f(1f, .91f, .6f) : color, hazard ? .55f : .35f), point.field_1352, point.field_1351, point.field_1350, 0, 0, 0);
                    }
                    // Below 0.35 stability, about one face in three also drops a block-state
                    // particle with downward speed 0.035.
                    if (packet.stability() < .35f && level.field_9229.method_43048(3) == 0 && budget-- > 0) {
                        level.method_8406(new class_2388(class_2398.field_11217, state), center.field_1352, center.field_1351, center.field_1350, 0, -.035, 0);
                    }
                    // Hazard faces get one more particle every 12 ticks, that is, every other
                    // update.
                    if (hazard && ticks % 12 == 0 && budget-- > 0) {
                        level.method_8406(class_2398.field_11207, center.field_1352, center.field_1351, center.field_1350, 0, .003, 0);
                    }
                }
            }
        }
    }

    /**
     * Payload paired with the last tick it stays alive.
     */
    private record Snapshot(ExcavationVisualsPayload packet, long expires) {
    }
}
