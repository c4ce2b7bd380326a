// Stand-in for Vivecraft's MCVR (the VR runtime provider): only the members this mod calls.
// No provider runs unless the host installs one.
package org.vivecraft.client_vr.provider;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_304;
import org.vivecraft.client_vr.provider.openvr_lwjgl.VRInputAction;

public abstract class MCVR {
    private static MCVR current;

    protected boolean active;
    protected boolean hmdTracking;
    protected final boolean[] controllerTracking = new boolean[ControllerType.values().length];
    protected final Map<String, VRInputAction> inputActions = new LinkedHashMap<>();

    public static MCVR get() {
        return current;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHMDTracking() {
        return hmdTracking;
    }

    public boolean isControllerTracking(int controller) {
        return controller >= 0 && controller < controllerTracking.length && controllerTracking[controller];
    }

    public boolean isControllerTracking(ControllerType controller) {
        return isControllerTracking(controller.ordinal());
    }

    public VRInputAction getInputAction(String keyBindingName) {
        return inputActions.get(keyBindingName);
    }

    public VRInputAction getInputAction(class_304 keyBinding) {
        return keyBinding == null ? null : inputActions.get(keyBinding.method_1431());
    }

    public Collection<VRInputAction> getInputActions() {
        return Collections.unmodifiableCollection(inputActions.values());
    }

    // Host side: install the provider, set tracking, add actions.
    public static void install(MCVR provider) {
        current = provider;
    }

    public void setTracking(boolean active, boolean hmd, boolean main, boolean off) {
        this.active = active;
        this.hmdTracking = hmd;
        controllerTracking[0] = main;
        controllerTracking[1] = off;
    }

    public void addInputAction(VRInputAction action) {
        inputActions.put(action.keyBinding.method_1431(), action);
    }
}
