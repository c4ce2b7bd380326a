// Stand-in for Minecraft's class_742 (a player on the client): only the members this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    /** The player's skin textures: the default skin for its id. */
    public class_8685 method_52814() {
        return class_1068.method_4648(method_5667());
    }
}
