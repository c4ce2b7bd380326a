// Stand-in for Minecraft's class_1657 (a player): only the members this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    /** Whether the player is a spectator. */
    public boolean spectator;
    /** The cape's position of the last tick (x, y, z) and now (x, y, z). */
    public double field_7524;
    public double field_7502;
    public double field_7522;
    public double field_7500;
    public double field_7521;
    public double field_7499;

    public class_1657(class_1937 world, GameProfile profile) {
        super(profile.getName());
        this.profile = profile;
        setLevel(world);
    }

    /** The player's profile. */
    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public UUID method_5667() {
        return profile.getId();
    }

    /** Whether the player is a spectator. */
    public boolean method_7325() {
        return spectator;
    }

    /** Whether a model part is shown: every part is. */
    public boolean method_7348(class_1664 part) {
        return true;
    }
}
