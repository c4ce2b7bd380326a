// Stand-in for Minecraft's class_8080 (a living entity's limb swing): only the members this mod calls.
// It keeps the swing position and speed, with the speed of the last update for interpolation.
package net.minecraft;

public class class_8080 {
    private float prevSpeed;
    private float speed;
    private float pos;

    /** Moves the limbs: the speed eases toward the target speed by the factor, the position advances by it. */
    public void method_48568(float targetSpeed, float factor) {
        prevSpeed = speed;
        speed += (targetSpeed - speed) * factor;
        pos += speed;
    }

    /** The swing speed between the last update and now. */
    public float method_48570(float tickDelta) {
        return prevSpeed + (speed - prevSpeed) * tickDelta;
    }

    /** The swing position, moved back by the part of the tick still to come. */
    public float method_48572(float tickDelta) {
        return pos - speed * (1.0f - tickDelta);
    }

    // Added for the disguise pose resolver.
    /** Whether the limbs are moving: any swing speed. */
    public boolean method_48571() {
        return speed != 0f;
    }
}
