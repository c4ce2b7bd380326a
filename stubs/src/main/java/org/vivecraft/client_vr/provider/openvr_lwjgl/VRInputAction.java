// Stand-in for Vivecraft's VRInputAction (one OpenVR action bound to a key binding): only the members this mod calls.
// Its per-hand digital and analog data are what the provider (the host) last read.
package org.vivecraft.client_vr.provider.openvr_lwjgl;

import net.minecraft.class_304;
import org.joml.Vector2f;
import org.joml.Vector2fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.vivecraft.client_vr.provider.ControllerType;

public class VRInputAction {
    public final class_304 keyBinding;
    public final String type;
    public final long handle;
    public long lastOrigin;
    public final DigitalData[] digitalData = {new DigitalData(), new DigitalData()};
    public final AnalogData[] analogData = {new AnalogData(), new AnalogData()};

    private final boolean handed;
    private final boolean[] enabled = {true, true};
    private boolean active = true;
    private int priority;
    private ControllerType currentHand = ControllerType.RIGHT;

    public VRInputAction(class_304 keyBinding, String type, boolean handed, long handle) {
        this.keyBinding = keyBinding;
        this.type = type;
        this.handed = handed;
        this.handle = handle;
    }

    public boolean isHanded() {
        return handed;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled[currentHand.ordinal()];
    }

    public VRInputAction setEnabled(boolean value) {
        enabled[0] = value;
        enabled[1] = value;
        return this;
    }

    public VRInputAction setEnabled(ControllerType hand, boolean value) {
        enabled[hand.ordinal()] = value;
        return this;
    }

    public VRInputAction setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public ControllerType getCurrentHand() {
        return currentHand;
    }

    public void setCurrentHand(ControllerType hand) {
        this.currentHand = hand;
    }

    public float getAxis1D(boolean checkEnabled) {
        return checkEnabled && !isEnabled() ? 0.0f : current().x;
    }

    public Vector2fc getAxis2D(boolean checkEnabled) {
        AnalogData data = current();
        return checkEnabled && !isEnabled() ? new Vector2f() : new Vector2f(data.x, data.y);
    }

    public Vector3fc getAxis3D(boolean checkEnabled) {
        AnalogData data = current();
        return checkEnabled && !isEnabled() ? new Vector3f() : new Vector3f(data.x, data.y, data.z);
    }

    // Host side.
    public void setActive(boolean active) {
        this.active = active;
    }

    private AnalogData current() {
        return analogData[handed ? currentHand.ordinal() : 0];
    }

    public static final class DigitalData {
        public boolean state;
        public boolean isChanged;
        public boolean isActive;
        public long activeOrigin;
    }

    public static final class AnalogData {
        public float x;
        public float y;
        public float z;
        public boolean isActive;
        public long activeOrigin;
    }

    /** Releases the binding at once, for this hand (null for an unhanded action). */
    public void unpressBindingImmediately(ControllerType hand) {
        digitalData[hand != null && handed ? hand.ordinal() : 0].state = false;
        if (keyBinding instanceof org.vivecraft.client_vr.provider.HandedKeyBinding handedBinding && hand != null) {
            handedBinding.setDown(hand, false);
        } else {
            keyBinding.method_23481(false);
        }
    }
}
