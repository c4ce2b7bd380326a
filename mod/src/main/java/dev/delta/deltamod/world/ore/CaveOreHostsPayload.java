/*
 * S2C snapshot of one chunk's ore hosts: the dimension, the chunk coordinates, the chunk's host
 * revision and each ore cell's local key (CaveOreHostStorage.localKey) with its host.
 */
package dev.delta.deltamod.world.ore;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Carries one whole chunk at a time, so the hosts map can be empty; that case encodes as a zero
 * count and decodes back to an empty map.
 */
public record CaveOreHostsPayload(class_2960 dimension, int chunkX, int chunkZ, long revision,
                                  Map<Integer, CaveOreHost> hosts) implements class_8710 {
    public static final class_8710.class_9154<CaveOreHostsPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("delta", "cave_ore_hosts"));

    /**
     * The writer and the reader must stay in step: each field is read back in the order it was
     * written, with the read call that pairs with its write, or every field after a mismatch
     * decodes wrongly.
     */
    public static final class_9139<class_9129, CaveOreHostsPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                buf.method_10812(payload.dimension);
                buf.method_10804(payload.chunkX);
                buf.method_10804(payload.chunkZ);
                buf.method_10791(payload.revision);
                buf.method_10804(payload.hosts.size());
                payload.hosts.forEach((key, host) -> {
                    // Each entry is a plain int key, paired with readInt below, then the ore id,
                    // then the host id.
                    buf.writeInt(key);
                    buf.method_10812(host.ore());
                    buf.method_10812(host.host());
                });
            },
            buf -> {
                class_2960 dimension = buf.method_10810();
                int chunkX = buf.method_10816();
                int chunkZ = buf.method_10816();
                long revision = buf.method_10792();
                int count = buf.method_10816();
                Map<Integer, CaveOreHost> hosts = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    // Java evaluates the arguments left to right, so the key is read first, then
                    // the ore id, then the host id, matching the writer; the map's iteration order
                    // is not fixed, but rebuilding into a HashMap makes that order irrelevant.
                    hosts.put(buf.readInt(), new CaveOreHost(buf.method_10810(), buf.method_10810()));
                }
                return new CaveOreHostsPayload(dimension, chunkX, chunkZ, revision, hosts);
            });

    @Override
    public class_8710.class_9154<CaveOreHostsPayload> method_56479() {
        return TYPE;
    }
}
