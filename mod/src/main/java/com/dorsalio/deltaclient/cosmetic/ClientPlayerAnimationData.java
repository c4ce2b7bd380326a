/*
 * Declares per-player animation state: three Vec3Spring values, cloak coordinates, and an update
 * step taking a yRot float.
 */
package com.dorsalio.deltaclient.cosmetic;

import com.cobblemon.mod.common.api.riding.util.Vec3Spring;

public interface ClientPlayerAnimationData {
    Vec3Spring getLocalVelocity();

    Vec3Spring getWorldVelocity();

    Vec3Spring getInput();

    double getCloakX();

    double getCloakY();

    double getCloakZ();

    void updateCosmeticAnimation(float yRot);
}
