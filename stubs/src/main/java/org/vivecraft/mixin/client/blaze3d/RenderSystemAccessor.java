// Stand-in for Vivecraft's RenderSystemAccessor (reads RenderSystem's shader light directions): only the members this mod calls.
package org.vivecraft.mixin.client.blaze3d;

import com.mojang.blaze3d.systems.RenderSystem;
import org.joml.Vector3f;

public interface RenderSystemAccessor {
    static Vector3f[] getShaderLightDirections() {
        return RenderSystem.shaderLightDirections;
    }
}
