// Stand-in for Minecraft's class_3222 (a player on the server): only the members this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 {
    private final GameProfile profile;

    public class_3222(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }
}
