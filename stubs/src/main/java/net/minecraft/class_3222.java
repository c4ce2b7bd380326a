// Stand-in for Minecraft's class_3222 (a player on the server): only the members this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 extends class_1657 {
    private final GameProfile profile;

    public class_3222(GameProfile profile) {
        super(profile.getName());
        this.profile = profile;
    }

    @Override
    public GameProfile method_7334() {
        return profile;
    }

    /** The player's connection; the packets it was sent are kept. */
    public final class_3244 field_13987 = new class_3244();

    {
        field_13987.field_14140 = this;
    }

    /** The server the player is on; set when it connects. */
    public net.minecraft.server.MinecraftServer field_13995;

    /** Uses items and blocks for the player. */
    public final class_3225 field_13974 = new class_3225();

    /** Marks the player as active: the stand-in server kicks no idle players, so it keeps nothing. */
    public void method_14234() {
    }

    /** The server world the player is in. */
    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    /** Whether the player has left the server. */
    public boolean method_14239() {
        return false;
    }
}
