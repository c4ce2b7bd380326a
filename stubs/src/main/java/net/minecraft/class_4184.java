// Stand-in for Minecraft's class_4184 (the camera): only the members this mod calls.
package net.minecraft;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);

    /** The camera position. */
    public class_243 method_19326() {
        return pos;
    }

    /** Moves the camera (the host's part). */
    public void setPos(class_243 pos) {
        this.pos = pos;
    }

    private float yaw;
    private float pitch;

    /** The camera yaw. */
    public float method_19330() {
        return yaw;
    }

    /** The camera pitch. */
    public float method_19329() {
        return pitch;
    }

    /** The camera rotation (yaw about y, then pitch about x). */
    public org.joml.Quaternionf method_23767() {
        return new org.joml.Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0f);
    }

    /** Turns the camera (the host's part). */
    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    // Added for the blood moon sky pass: the camera's submersion (none: nothing sets it here) and the
    // entity it follows.
    private class_1297 focused;

    public class_5636 method_19334() {
        return class_5636.field_27888;
    }

    public class_1297 method_19331() {
        return focused;
    }

    public void setFocusedEntity(class_1297 focused) {
        this.focused = focused;
    }

    // Added for the tail physics: whether the camera was set up for the frame, as the host sets it.
    private boolean ready;

    public boolean method_19332() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    // Added for the Ultra portal preview camera.
    private float lastTickDelta;

    /** Sets the camera up for a frame in the area, following the entity. */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        setFocusedEntity(focusedEntity);
        lastTickDelta = tickDelta;
        setReady(true);
    }

    /** The partial tick of the last setup. */
    public float method_55437() {
        return lastTickDelta;
    }

    /** Turns the camera. */
    protected void method_19325(float yaw, float pitch) {
        setRotation(yaw, pitch);
    }

    /** Moves the camera. */
    protected void method_19327(double x, double y, double z) {
        setPos(new class_243(x, y, z));
    }
}
