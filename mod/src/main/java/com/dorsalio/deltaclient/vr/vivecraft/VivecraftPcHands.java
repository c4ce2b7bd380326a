/*
 * Decides whether tracked VR controllers should act as hands while a PC anchor or battle-panel
 * pointer is active, and clears the menu-hand flag for each tracked controller.
 */
package com.dorsalio.deltaclient.vr.vivecraft;

import com.dorsalio.deltaclient.vr.VrPcController;

import org.vivecraft.client_vr.ClientDataHolderVR;
import org.vivecraft.client_vr.provider.MCVR;

public final class VivecraftPcHands {
    private VivecraftPcHands() {}

    public static boolean hasTrackedPcHands() {
        ClientDataHolderVR data = ClientDataHolderVR.getInstance();
        if (data.vrSettings.seated || data.viewOnly
                || (VrPcController.anchor() == null && !VivecraftBattlePanels.replacesScreenPointer())) {
            return false;
        }

        MCVR provider = MCVR.get();
        return provider != null && (provider.isControllerTracking(0) || provider.isControllerTracking(1));
    }

    public static void useTrackedPcHands() {
        if (!hasTrackedPcHands()) {
            return;
        }

        // hasTrackedPcHands already proved MCVR.get() non-null here; controller 0 clears
        // menuHandMain and controller 1 clears menuHandOff, so a single tracked controller clears
        // only its own flag.
        ClientDataHolderVR data = ClientDataHolderVR.getInstance();
        MCVR provider = MCVR.get();
        if (provider.isControllerTracking(0)) {
            data.menuHandMain = false;
        }
        if (provider.isControllerTracking(1)) {
            data.menuHandOff = false;
        }
    }
}
