// Stand-in for Vivecraft's ClientDataHolderVR (the client's VR state holder): only the members this mod calls.
package org.vivecraft.client_vr;

import org.vivecraft.api.client.data.RenderPass;
import org.vivecraft.client_vr.gameplay.VRPlayer;
import org.vivecraft.client_vr.gameplay.trackers.BowTracker;
import org.vivecraft.client_vr.render.VRFirstPersonArmSwing;
import org.vivecraft.client_vr.settings.VRSettings;

public class ClientDataHolderVR {
    private static final ClientDataHolderVR INSTANCE = new ClientDataHolderVR();

    public boolean viewOnly = false;
    public VRSettings vrSettings = new VRSettings();
    public VRPlayer vrPlayer = new VRPlayer();
    public BowTracker bowTracker = new BowTracker();
    public RenderPass currentPass = RenderPass.VANILLA;
    public long frameIndex = 0L;
    public VRFirstPersonArmSwing swingType = VRFirstPersonArmSwing.Attack;
    public boolean menuHandMain = true;
    public boolean menuHandOff = true;

    public static ClientDataHolderVR getInstance() {
        return INSTANCE;
    }
}
