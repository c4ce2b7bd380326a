// Stand-in for Vivecraft's ClientNetworking (tells the server which hand acts and where it looks): only the members this mod calls.
package org.vivecraft.client.network;

import net.minecraft.class_1268;

public final class ClientNetworking {
    private static class_1268 activeHand = null;
    private static boolean lookOverridden = false;

    private ClientNetworking() {}

    public static void sendActiveHand(class_1268 hand, boolean overrideLook) {
        activeHand = hand;
        lookOverridden = overrideLook;
    }

    public static void restoreLook() {
        lookOverridden = false;
    }

    public static void resetActiveBodyPart() {
        activeHand = null;
    }

    // Host side.
    public static class_1268 activeHand() {
        return activeHand;
    }

    public static boolean lookOverridden() {
        return lookOverridden;
    }
}
