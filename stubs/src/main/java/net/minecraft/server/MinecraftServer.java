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
