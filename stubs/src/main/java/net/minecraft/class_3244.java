// Stand-in for Minecraft's class_3244 (a server player's connection): only the members this mod calls.
package net.minecraft;

public class class_3244 {
    private final java.util.List<Object> sent = new java.util.ArrayList<>();

    /** The player on this connection. */
    public class_3222 field_14140;

    /** Sends a packet to the player: it is kept in the list of sent packets. */
    public void method_14364(Object packet) {
        sent.add(packet);
    }

    /** The packets sent to the player. */
    public java.util.List<Object> sent() {
        return sent;
    }

    /** Teleports the player to the position and rotation. */
    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        field_14140.method_5808(x, y, z, yaw, pitch);
    }
}
