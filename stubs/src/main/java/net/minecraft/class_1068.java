// Stand-in for Minecraft's class_1068 (the default skins): only the members this mod calls.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final String[] SKINS = {"alex", "steve"};

    private class_1068() {
    }

    /** The default skin for a player id. */
    public static class_8685 method_4648(UUID id) {
        String name = SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
        return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/" + name + ".png"));
    }
}
