/*
 * The client's copy of the ore hosts the server sends per chunk (CaveOreHostsPayload). A snapshot
 * replaces the chunk's earlier one unless its revision is older, and the sections holding old or
 * new hosts are marked to be rebuilt so the ores are drawn on their host rock. host answers the
 * recorded host of an ore cell while the ore there is still the one recorded. Everything is
 * dropped on disconnect and when a snapshot names another dimension than the one held.
 */
package dev.delta.deltamod.client.ore;

import com.dorsalio.deltaclient.grandunderground.GrandUndergroundLighting;

import dev.delta.deltamod.world.ore.CaveOreHost;
import dev.delta.deltamod.world.ore.CaveOreHostStorage;
import dev.delta.deltamod.world.ore.CaveOreHostsPayload;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1920;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

public final class CaveOreHostClient {
    /** Read by the chunk meshing threads, written on the client thread. */
    private static final Map<Long, CaveOreHostsPayload> CHUNKS = new ConcurrentHashMap<>();
    private static volatile class_2960 dimension;

    private CaveOreHostClient() {
    }

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(CaveOreHostsPayload.TYPE, (payload, context) -> accept(context.client(), payload));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            CHUNKS.clear();
            dimension = null;
        });
    }

    private static void accept(class_310 client, CaveOreHostsPayload payload) {
        if (!payload.dimension().equals(dimension)) {
            CHUNKS.clear();
            dimension = payload.dimension();
        }
        long key = class_1923.method_8331(payload.chunkX(), payload.chunkZ());
        CaveOreHostsPayload previous = CHUNKS.get(key);
        if (previous != null && payload.revision() < previous.revision()) return;
        CHUNKS.put(key, payload);
        Set<Integer> sections = new HashSet<>();
        for (Integer cell : payload.hosts().keySet()) sections.add((cell >> 8) >> 4);
        if (previous != null) for (Integer cell : previous.hosts().keySet()) sections.add((cell >> 8) >> 4);
        if (client.field_1769 != null) {
            for (int section : sections) client.field_1769.method_8571(payload.chunkX(), section, payload.chunkZ());
        }
    }

    /** Whether the view belongs to a client level of the cave dimension. */
    public static boolean isActive(class_1920 view) {
        return GrandUndergroundLighting.isEnabled(GrandUndergroundLighting.owner(view));
    }

    /** The recorded host of the ore at pos, or null when none is recorded for that ore. */
    public static class_2680 host(class_1920 view, class_2338 pos, class_2680 state) {
        CaveOreHostsPayload chunk = CHUNKS.get(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
        CaveOreHost host = chunk == null ? null : chunk.hosts().get(CaveOreHostStorage.localKey(pos));
        if (host == null || !host.matches(state)) return null;
        return class_7923.field_41175.method_10223(host.host()).method_9564();
    }
}
