// Stand-in for Minecraft's class_634 (the client's play connection): only the members this mod
// calls. The commands it sends are recorded for the host to read.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final List<String> sentCommands = new ArrayList<>();
    private final Map<UUID, class_640> playerList = new HashMap<>();

    /** Sends a command (without the slash) to the server. */
    public void method_45730(String command) {
        sentCommands.add(command);
    }

    /** The player list entry for a player id, or null. */
    public class_640 method_2871(java.util.UUID id) {
        return playerList.get(id);
    }

    /** Adds a player list entry (the host's part). */
    public void addPlayer(java.util.UUID id, class_640 entry) {
        playerList.put(id, entry);
    }

    public List<String> sentCommands() {
        return sentCommands;
    }

    private final class_5455 registries = new class_5455() {
    };

    /** The registries this connection knows. */
    public class_5455 method_29091() {
        return registries;
    }

    private final List<class_2596<?>> sentPackets = new ArrayList<>();

    public void method_52787(class_2596<?> packet) {
        sentPackets.add(packet);
    }

    public List<class_2596<?>> sentPackets() {
        return sentPackets;
    }

    private final Map<String, class_640> playersByName = new HashMap<>();

    /** The player list entry for a player name, or null. */
    public class_640 method_2874(String name) {
        return playersByName.get(name);
    }

    /** Adds a player list entry under a name (the host's part). */
    public void addPlayer(String name, class_640 entry) {
        playersByName.put(name, entry);
    }
}
