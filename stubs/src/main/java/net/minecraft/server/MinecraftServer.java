// Stand-in for Minecraft's MinecraftServer (the game server): only the members this mod calls.
package net.minecraft.server;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    /** Whether the position is inside spawn protection for the player: the stand-in world has no spawn protection. */
    public boolean method_3785(class_1937 level, class_2338 pos, class_1657 player) {
        return false;
    }

    private class_3218 overworld;
    private final class_3324 playerManager = new class_3324(this);

    /** Runs a task on the server thread: the stand-in server runs on the caller's thread, so at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** The overworld, made when it is first asked for. */
    public class_3218 method_30002() {
        if (overworld == null) overworld = new class_3218(this);
        return overworld;
    }

    /** The players on the server. */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** The ids of the players on the server. */
    public java.util.List<java.util.UUID> method_3788() {
        return playerManager.method_14571().stream().map(net.minecraft.class_3222::method_5667).toList();
    }

    private final net.minecraft.class_3485 structureTemplates = new net.minecraft.class_3485();

    /** The server's structure templates. */
    public net.minecraft.class_3485 method_27727() {
        return structureTemplates;
    }

    private net.minecraft.class_5455 registries;

    /**
     * The server's registries, loaded when first asked for as the game loads its data packs: each
     * data/<namespace>/worldgen/configured_feature/<path>.json on the class path read through the configured
     * feature codec into the configured features, under <namespace>:<path>.
     */
    public net.minecraft.class_5455 registries() {
        if (registries != null) return registries;
        registries = new net.minecraft.class_5455();
        net.minecraft.class_2370<net.minecraft.class_2975<?, ?>> features = new net.minecraft.class_2370<>(null, net.minecraft.class_2960.method_60656("worldgen/configured_feature"));
        String folder = "worldgen/configured_feature/";
        new net.minecraft.class_3300("data").method_14488(folder, id -> id.method_12832().endsWith(".json")).forEach((id, resource) -> {
            try (java.io.Reader reader = new java.io.InputStreamReader(resource.method_14482(), java.nio.charset.StandardCharsets.UTF_8)) {
                String path = id.method_12832().substring(folder.length(), id.method_12832().length() - ".json".length());
                net.minecraft.class_2378.method_10230(features, net.minecraft.class_2960.method_60655(id.method_12836(), path),
                        net.minecraft.class_2975.field_25833.parse(com.mojang.serialization.JsonOps.INSTANCE, com.google.gson.JsonParser.parseReader(reader)).getOrThrow());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        registries.add(net.minecraft.class_7924.field_41239, features);
        return registries;
    }

    private int tickCount;

    /** The server ticks run so far. */
    public int method_3780() {
        return tickCount;
    }

    /** Host side: counts one server tick. */
    public void countTick() {
        tickCount++;
    }
}
