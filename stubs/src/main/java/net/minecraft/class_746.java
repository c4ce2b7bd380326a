// Stand-in for Minecraft's class_746 (the local player): only the members this mod calls.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1309 {
    public class_746() {
        super("Player");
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
}
