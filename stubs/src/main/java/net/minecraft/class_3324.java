// Stand-in for Minecraft's class_3324 (the server's player list): only the members this mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final Map<UUID, class_3222> players = new LinkedHashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** The player with this uuid, or null. */
    public class_3222 method_14602(UUID id) {
        return players.get(id);
    }

    /** Connects a player (the host's side): it joins this server in the overworld. */
    public void connect(class_3222 player) {
        player.field_13995 = server;
        server.method_30002().method_8649(player);
        players.put(player.method_5667(), player);
    }

    /** The players on the server. */
    public java.util.List<class_3222> method_14571() {
        return new java.util.ArrayList<>(players.values());
    }
}
