/*
 * Whether Pokemon models can be skinned on the GPU. Written from the Sodium options page's call
 * (its GPU Acceleration switch is greyed out when this reports false; the switch's tooltip says the
 * GPU path is unavailable on macOS).
 */
package com.dorsalio.deltaclient.render.pokemon;

import net.minecraft.class_310;

/** The GPU skinning path. */
public final class GpuSkinning {
    private GpuSkinning() {
    }

    /** The GPU path can be used: not on macOS. */
    public static boolean available() {
        return !class_310.field_1703;
    }
}
