// Stand-in for Minecraft's class_640 (a player list entry): only the members this mod calls.
package net.minecraft;

public class class_640 {
    private final class_8685 skin;

    public class_640(class_8685 skin) {
        this.skin = skin;
    }

    /** The player's skin. */
    public class_8685 method_52810() {
        return skin;
    }

    private com.mojang.authlib.GameProfile profile;

    public class_640(class_8685 skin, com.mojang.authlib.GameProfile profile) {
        this(skin);
        this.profile = profile;
    }

    /** The player's profile. */
    public com.mojang.authlib.GameProfile method_2966() {
        return profile;
    }
}
