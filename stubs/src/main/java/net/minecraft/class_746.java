// Stand-in for Minecraft's class_746 (the local player): only the members this mod calls.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
    public class_746() {
        super(null, new com.mojang.authlib.GameProfile(
                UUID.nameUUIDFromBytes("Player".getBytes(java.nio.charset.StandardCharsets.UTF_8)), "Player"));
    }


    private final UUID uuid = UUID.nameUUIDFromBytes("Player".getBytes(java.nio.charset.StandardCharsets.UTF_8));

    /** The player's id. */
    public UUID method_5667() {
        return uuid;
    }

    /** The player's skin textures: the default skin for its id. */
    public class_8685 method_52814() {
        return class_1068.method_4648(uuid);
    }

    /** Messages shown to the player, in order (the host reads them). */
    public final java.util.List<class_2561> messages = new java.util.ArrayList<>();

    /** Shows a message in chat or, with overlay, above the hotbar. */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }

    /** The client's connection. */
    public class_634 field_3944;

    /** The local player is in the client's world. */
    @Override
    public class_1937 method_37908() {
        return class_310.method_1551().field_1687;
    }

    /** Closes the open screen. */
    public void method_3137() {
        class_310.method_1551().method_1507(null);
    }

    /** The player's movement input. */
    public class_744 field_3913 = new class_744();

    // Added for the cave lightmap: how far the player sees under water (0..1), as stored.
    private float underwaterVisibility;

    public float method_3140() {
        return underwaterVisibility;
    }

    public void setUnderwaterVisibility(float underwaterVisibility) {
        this.underwaterVisibility = underwaterVisibility;
    }
}
