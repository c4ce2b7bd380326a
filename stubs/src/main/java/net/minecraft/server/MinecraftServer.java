// Stand-in for Minecraft's MinecraftServer (the game server): only the members this mod calls.
package net.minecraft.server;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public class MinecraftServer {
    /** Whether the position is inside spawn protection for the player: the stand-in world has no spawn protection. */
    public boolean method_3785(class_1937 level, class_2338 pos, class_1657 player) {
        return false;
    }
}
