// Stand-in for Vivecraft's VRRenderingAPI (which render pass is drawing): only the members this mod calls.
// Without VR every pass is the vanilla one.
package org.vivecraft.api.client;

import org.vivecraft.api.client.data.RenderPass;

public final class VRRenderingAPI {
    private static final VRRenderingAPI INSTANCE = new VRRenderingAPI();

    private RenderPass currentRenderPass = RenderPass.VANILLA;

    public static VRRenderingAPI instance() {
        return INSTANCE;
    }

    public boolean isVanillaRenderPass() {
        return currentRenderPass == RenderPass.VANILLA;
    }

    public RenderPass getCurrentRenderPass() {
        return currentRenderPass;
    }

    // Host side.
    public void setCurrentRenderPass(RenderPass pass) {
        this.currentRenderPass = pass;
    }
}
