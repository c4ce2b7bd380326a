// Stand-in for Minecraft's class_1937 (a world): only the members this mod calls. It keeps the
// block states that were set, by position; anywhere else is air. A block set without flag 16 has
// its six neighbours update their shapes to it, as the game does.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 implements class_1936, class_1920 {
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    /** Whether this is the client's world. */
    public final boolean field_9236;

    public class_1937() {
        this(false);
    }

    public class_1937(boolean client) {
        this.field_9236 = client;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = states.put(pos.method_10062(), state);
        class_2586 entity = blockEntities.get(pos);
        if (entity != null && (old == null || old.method_26204() != state.method_26204())) blockEntities.remove(pos);
        if (state.method_26204() instanceof class_2343 provider && !blockEntities.containsKey(pos)) {
            class_2586 created = provider.method_10123(pos.method_10062(), state);
            if (created != null) {
                created.method_31662(this);
                blockEntities.put(pos.method_10062(), created);
            }
        }
        // A block entity that stays with its block sees the new state (the conduit platform's).
        class_2586 kept = blockEntities.get(pos);
        if (kept != null) kept.method_31664(state);
        if ((flags & 16) == 0 && old != state && updateDepth < 512) updateNeighbourShapes(pos.method_10062(), state, flags & ~33);
        return true;
    }

    private int updateDepth;

    /** Each neighbour updates its shape to the changed block; one that turns to air is broken. */
    private void updateNeighbourShapes(class_2338 pos, class_2680 state, int flags) {
        updateDepth++;
        try {
            for (class_2350 direction : class_2350.values()) {
                class_2338 at = pos.method_10093(direction);
                class_2680 neighbour = method_8320(at);
                class_2680 updated = neighbour.method_26204().method_9559(neighbour, direction.method_10153(), state, this, at, pos);
                if (updated == neighbour) continue;
                if (updated.method_26215()) method_22352(at, true);
                else method_8652(at, updated, flags);
            }
        } finally {
            updateDepth--;
        }
    }

    private final java.util.List<class_1297> entities = new java.util.ArrayList<>();

    /** Adds an entity to the world. */
    public boolean method_8649(class_1297 entity) {
        entities.add(entity);
        entity.setLevel(this);
        return true;
    }

    /** The entities added to the world. */
    public java.util.List<class_1297> entities() {
        return entities;
    }

    /** The block entity at the position, or null. */
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** The world's random source. */
    public final class_5819 field_9229 = class_5819.method_43049(0L);

    private long time;
    private long timeOfDay;
    /** How strong rain and thunder are, 0 to 1. */
    public float rainGradient, thunderGradient;
    private final class_1928 gameRules = new class_1928();
    private final Map<class_2338, Map<Object, Long>> scheduledTicks = new HashMap<>();

    @Override
    public class_5819 method_8409() {
        return field_9229;
    }

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    /** Moves the world's clocks on by ticks. */
    public void advanceTime(long ticks) {
        time += ticks;
        timeOfDay += ticks;
    }

    /** The sun's angle as a fraction of the day, 0 at noon. */
    public float method_30274(float tickDelta) {
        double fraction = ((timeOfDay % 24000L) / 24000.0 - 0.25) % 1.0;
        return (float) (fraction < 0 ? fraction + 1 : fraction);
    }

    /** Whether the sun is up. */
    public boolean method_23886() {
        return timeOfDay % 24000L < 12000L;
    }

    public float method_8430(float tickDelta) {
        return rainGradient;
    }

    public float method_8478(float tickDelta) {
        return thunderGradient;
    }

    public class_1928 method_8450() {
        return gameRules;
    }

    /** Whether the player may change blocks at the position: the stand-in world has no spawn protection. */
    public boolean method_8505(class_1657 player, class_2338 pos) {
        return true;
    }

    private final net.minecraft.server.MinecraftServer server = new net.minecraft.server.MinecraftServer();

    public net.minecraft.server.MinecraftServer method_8503() {
        return server;
    }

    /** Whether the block receives redstone power: only where the host powered it. */
    public boolean method_49803(class_2338 pos) {
        return poweredBlocks.contains(pos.method_10062());
    }

    private final java.util.Set<class_2338> poweredBlocks = new java.util.HashSet<>();

    /** Powers a block with redstone or takes the power away (the host's part). */
    public void setPowered(class_2338 pos, boolean powered) {
        if (powered) poweredBlocks.add(pos.method_10062());
        else poweredBlocks.remove(pos.method_10062());
    }

    @Override
    public class_6755<class_2248> method_8397() {
        return (pos, block) -> scheduledTicks.getOrDefault(pos, Map.of()).containsKey(block);
    }

    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        scheduledTicks.computeIfAbsent(pos.method_10062(), p -> new HashMap<>()).put(block, time + delay);
    }

    @Override
    public void method_39281(class_2338 pos, class_3611 fluid, int delay) {
        scheduledTicks.computeIfAbsent(pos.method_10062(), p -> new HashMap<>()).put(fluid, time + delay);
    }

    /** Moves the clocks on tick by tick and runs each block tick as it falls due, as the server does. */
    public void tickBlocks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            advanceTime(1);
            java.util.List<Map.Entry<class_2338, class_2248>> due = new java.util.ArrayList<>();
            scheduledTicks.forEach((pos, types) -> types.entrySet().removeIf(tick -> {
                if (tick.getValue() > time) return false;
                if (tick.getKey() instanceof class_2248 block) due.add(Map.entry(pos, block));
                return true;
            }));
            for (Map.Entry<class_2338, class_2248> tick : due) {
                class_2680 state = method_8320(tick.getKey());
                if (state.method_27852(tick.getValue())) tick.getValue().method_9588(state, (class_3218) this, tick.getKey(), field_9229);
            }
        }
    }

    /** The tick time at which the block or fluid's tick at the position is due, or null. */
    public Long scheduledTick(class_2338 pos, Object type) {
        return scheduledTicks.getOrDefault(pos, Map.of()).get(type);
    }

    /** Block listeners (renderers) hear of a change: none listen here. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    /** Sounds: the stand-in world plays none. */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
    }

    public void method_8465(class_1657 except, double x, double y, double z, class_6880<class_3414> sound, class_3419 category, float volume, float pitch, long seed) {
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_45446(class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
    }

    public void method_55116(class_1657 source, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    /** Particles: the stand-in world shows none, it keeps what was added (the host reads them). */
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        particlesAdded.add(new Object[] {particle, x, y, z});
    }

    public void method_8494(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }

    /** The entities whose boxes meet the box, but the one left out. */
    public java.util.List<class_1297> method_8335(class_1297 except, class_238 box) {
        return entities.stream().filter(e -> e != except && !e.method_31481() && e.method_5829().method_994(box)).toList();
    }

    /** The entities of the class whose boxes meet the box. */
    public <T extends class_1297> java.util.List<T> method_18467(Class<T> type, class_238 box) {
        return entities.stream().filter(type::isInstance).map(type::cast).filter(e -> !e.method_31481() && e.method_5829().method_994(box)).toList();
    }

    /** The players in the world. */
    public java.util.List<? extends class_1657> method_18456() {
        return entities.stream().filter(class_1657.class::isInstance).map(class_1657.class::cast).toList();
    }

    /** Whether a player is within the distance of the point. */
    public boolean method_18458(double x, double y, double z, double range) {
        return method_18456().stream().anyMatch(p -> p.method_5649(x, y, z) < range * range);
    }

    /** The collision shapes of the blocks the box meets, each moved to its block. */
    public Iterable<class_265> method_20812(class_1297 entity, class_238 box) {
        java.util.List<class_265> shapes = new java.util.ArrayList<>();
        class_2338.method_29715(box).forEach(pos -> {
            class_265 shape = method_8320(pos).method_26220(this, pos);
            if (!shape.method_1110()) shapes.add(shape.method_1096(pos.method_10263(), pos.method_10264(), pos.method_10260()));
        });
        return shapes;
    }

    /** The world's key: the overworld's. */
    public class_5321<class_1937> method_27983() {
        return field_25179;
    }

    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("dimension")), class_2960.method_60656("overworld"));

    private final class_8109 damageSources = new class_8109();

    public class_8109 method_48963() {
        return damageSources;
    }

    private final class_5455 registryManager = new class_5455();

    public class_5455 method_30349() {
        return registryManager;
    }


    /**
     * Casts a ray from the context's start to its end through the blocks set in this world, each a
     * full cube; the hit is where the ray enters the first one, else a miss at the end.
     */
    public class_3965 method_17742(class_3959 context) {
        class_243 from = context.start;
        class_243 to = context.end;
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
        int x = (int) Math.floor(from.field_1352), y = (int) Math.floor(from.field_1351), z = (int) Math.floor(from.field_1350);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - from.field_1352 : from.field_1352 - x) * tDeltaX;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - from.field_1351 : from.field_1351 - y) * tDeltaY;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - from.field_1350 : from.field_1350 - z) * tDeltaZ;
        double t = 0;
        while (t <= 1) {
            class_2338 pos = new class_2338(x, y, z);
            if (!method_8320(pos).method_26215()) {
                return new class_3965(from.method_35590(to, t), false);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
            }
        }
        return new class_3965(to, true);
    }

    /** Whether no block's collision shape meets the box. */
    public boolean method_18026(class_238 box) {
        for (class_265 shape : method_20812(null, box)) {
            for (class_238 part : shape.method_1090()) if (part.method_994(box)) return false;
        }
        return true;
    }

    private final class_2784 worldBorder = new class_2784();

    public class_2784 method_8621() {
        return worldBorder;
    }

    /** Whether a chunk is loaded: the stand-in world has no chunks, so every one is. */
    public boolean method_8393(int chunkX, int chunkZ) {
        return true;
    }

    public class_1297 method_8469(int id) {
        for (class_1297 entity : entities) if (entity.method_5628() == id) return entity;
        return null;
    }

    /** The entities whose boxes meet the box and pass the filter, but the one left out. */
    public java.util.List<class_1297> method_8333(class_1297 except, class_238 box, java.util.function.Predicate<? super class_1297> filter) {
        return entities.stream().filter(e -> e != except && !e.method_31481() && e.method_5829().method_994(box) && filter.test(e)).toList();
    }

    public <T extends class_1297> java.util.List<T> method_8390(Class<T> type, class_238 box, java.util.function.Predicate<? super T> filter) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (class_1297 entity : entities) {
            if (type.isInstance(entity) && !entity.method_31481() && entity.method_5829().method_994(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** The particles added, each as {type, x, y, z}. */
    public final java.util.List<Object[]> particlesAdded = new java.util.ArrayList<>();

    /** Whether the position is loaded: every position of the stand-in world is. */
    public boolean method_8477(class_2338 pos) {
        return true;
    }

    /** The block entities in the chunk at the chunk coordinates, by position. */
    public Map<class_2338, class_2586> blockEntitiesInChunk(int chunkX, int chunkZ) {
        Map<class_2338, class_2586> inChunk = new java.util.LinkedHashMap<>();
        blockEntities.forEach((pos, entity) -> {
            if (pos.method_10263() >> 4 == chunkX && pos.method_10260() >> 4 == chunkZ) inChunk.put(pos, entity);
        });
        return inChunk;
    }

    /** Whether the box is free of blocks that collide. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        for (int x = (int) Math.floor(box.field_1323); x < Math.ceil(box.field_1320); x++) {
            for (int y = (int) Math.floor(box.field_1322); y < Math.ceil(box.field_1325); y++) {
                for (int z = (int) Math.floor(box.field_1321); z < Math.ceil(box.field_1324); z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    if (!method_8320(pos).method_26220(this, pos).method_1110()) return false;
                }
            }
        }
        return true;
    }
    private final Map<class_2338, class_6880<class_1959>> biomes = new HashMap<>();
    private java.util.function.Function<class_2338, class_6880<class_1959>> biomeMap;
    private class_6880<class_1959> defaultBiome =
            class_6880.keyed(new class_5321<>(class_2960.method_60656("plains")), new class_1959());
    private class_5294 effects = new class_5294(192.0F, true, class_5294.class_5401.field_25640, false, false);

    /** The biome at the position: the one set there, else the one the world's biome map gives, else the world's default biome. */
    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        class_6880<class_1959> set = biomes.get(pos.method_10062());
        if (set != null) return set;
        return biomeMap != null ? biomeMap.apply(pos) : defaultBiome;
    }

    /** Sets the biome at a position, or (with a null position) everywhere else (the host's part). */
    public void setBiome(class_2338 pos, class_2960 biome) {
        class_6880<class_1959> entry = class_6880.keyed(new class_5321<>(biome), null);
        if (pos == null) defaultBiome = entry; else biomes.put(pos.method_10062(), entry);
    }

    /** Host side: lays out the world's biomes by position. */
    public void setBiomes(java.util.function.Function<class_2338, class_6880<class_1959>> biomes) {
        this.biomeMap = biomes;
    }

    /** The world's sky effects. */
    public class_5294 method_28103() {
        return effects;
    }

    /** Sets the world's sky effects (the host's part). */
    public void setEffects(class_5294 effects) {
        this.effects = effects;
    }

    // Added for the cave entity light: a world is a block view too; colours come from the biome at the position.
    @Override
    public int method_23752(class_2338 pos, class_6539 resolver) {
        return resolver.getColor(method_23753(pos).comp_349(), pos.method_10263(), pos.method_10260());
    }

    @Override
    public int method_31607() {
        return class_1936.super.method_31607();
    }

    @Override
    public int method_31600() {
        return class_1936.super.method_31600();
    }

    // Added for the thrown Hoopa Ring.
    /** Sends an entity's status byte to the clients that see it: none in the stand-in world. */
    public void method_8421(class_1297 entity, byte status) {
    }

    // Added for the effect panel of inventory screens.
    private final class_9150 tickRateManager = new class_9150();

    /** The world's tick rate. */
    public class_9150 method_54719() {
        return tickRateManager;
    }

    // Added for PokemonOnShoulderRendererMixin.
    /** The player with this id in the world, or null. */
    public class_1657 method_18470(java.util.UUID id) {
        for (class_1657 player : method_18456()) if (player.method_5667().equals(id)) return player;
        return null;
    }

    // Added for the Ultra portal terrain: light levels come from the world's own rule.
    @Override
    public int method_8314(class_1944 type, class_2338 pos) {
        return class_1936.super.method_8314(type, pos);
    }

    // Added for the Ultra portal preview level: its clocks set, difficulty, profiler, dimension entry,
    // section heights, and the world steps a preview level turns off.
    private class_1267 difficulty = class_1267.field_5802;
    private final class_3695 profiler = new class_3695();

    /** Sets the world time. */
    public void method_29089(long time) {
        this.time = time;
    }

    /** Sets the time of day. */
    public void method_8435(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    /** Updates what follows from the clocks after they are set: nothing follows from them here. */
    public void method_8533() {
    }

    public class_1267 method_8407() {
        return difficulty;
    }

    public java.util.function.Supplier<class_3695> method_24367() {
        return () -> profiler;
    }

    /** The dimension type, as a registry entry. */
    public class_6880<class_2874> method_40134() {
        return class_6880.method_40223(method_8597());
    }

    /** The lowest section coordinate. */
    public int method_32891() {
        return method_31607() >> 4;
    }

    /** The section coordinate above the highest section. */
    public int method_31597() {
        return ((method_31600() - 1) >> 4) + 1;
    }

    /** The section coordinate of a section index. */
    public int method_31604(int index) {
        return method_32891() + index;
    }

    /** Adds a block entity at its position. */
    public void method_8438(class_2586 blockEntity) {
        blockEntity.method_31662(this);
        blockEntities.put(blockEntity.method_11016(), blockEntity);
    }

    public void close() {
    }
}
