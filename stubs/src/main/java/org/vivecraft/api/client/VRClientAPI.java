// Stand-in for Vivecraft's VRClientAPI (the client VR state): only the members this mod calls.
// Reports "not in VR" unless the host sets the state; poses are what the host stored.
package org.vivecraft.api.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import org.vivecraft.api.data.VRBodyPart;
import org.vivecraft.api.data.VRPose;

public final class VRClientAPI {
    private static final VRClientAPI INSTANCE = new VRClientAPI();

    private boolean vrActive;
    private boolean seated;
    private boolean leftHanded;
    private float worldScale = 1.0f;
    private VRPose worldRenderPose;
    private VRPose preTickWorldPose;
    private VRPose latestRoomPose;
    private final List<Consumer<VRClientAPI>> registrationHandlers = new ArrayList<>();
    private final List<HeldInteractModule> interactModules = new ArrayList<>();

    public static VRClientAPI instance() {
        return INSTANCE;
    }

    public boolean isVRActive() {
        return vrActive;
    }

    public boolean isSeated() {
        return seated;
    }

    public boolean isLeftHanded() {
        return leftHanded;
    }

    public float getWorldScale() {
        return worldScale;
    }

    public VRPose getWorldRenderPose() {
        return worldRenderPose;
    }

    public VRPose getPreTickWorldPose() {
        return preTickWorldPose;
    }

    public VRPose getLatestRoomPose() {
        return latestRoomPose;
    }

    public void triggerHapticPulse(VRBodyPart bodyPart, float duration) {
        triggerHapticPulse(bodyPart, duration, 160.0f, 1.0f, 0.0f);
    }

    public void triggerHapticPulse(VRBodyPart bodyPart, float duration, float frequency, float amplitude, float delay) {
        // No device: the pulse goes nowhere.
    }

    /** Handlers run when the host registers the client API (Vivecraft runs them on VR start). */
    public void addClientRegistrationHandler(Consumer<VRClientAPI> handler) {
        registrationHandlers.add(handler);
    }

    public void registerInteractModules(HeldInteractModule... modules) {
        Collections.addAll(interactModules, modules);
    }

    // Host side: the stand-in host sets the VR state and runs the registration.
    public void setVRState(boolean active, boolean seated, boolean leftHanded, float worldScale) {
        this.vrActive = active;
        this.seated = seated;
        this.leftHanded = leftHanded;
        this.worldScale = worldScale;
    }

    public void setPoses(VRPose worldRender, VRPose preTickWorld, VRPose latestRoom) {
        this.worldRenderPose = worldRender;
        this.preTickWorldPose = preTickWorld;
        this.latestRoomPose = latestRoom;
    }

    public void runRegistration() {
        for (Consumer<VRClientAPI> handler : registrationHandlers) handler.accept(this);
    }

    public List<HeldInteractModule> interactModules() {
        return Collections.unmodifiableList(interactModules);
    }
}
