/*
 * Keeps per-player cosmetic animation state on class_1657 and exposes it through
 * ClientPlayerAnimationData, whose getters return the stored values. updateCosmeticAnimation does
 * nothing unless method_37908().field_9236 is true. Otherwise it recomputes the three cloak angles
 * on every call. At most once per field_6012 value, it also feeds body-relative velocity, world
 * velocity and a simplified movement input into three Vec3Spring instances.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.api.riding.util.Vec3Spring;
import com.dorsalio.deltaclient.cosmetic.ClientPlayerAnimationData;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1657.class)
public class CosmeticPlayerMixin implements ClientPlayerAnimationData {
    @Unique
    private final Vec3Spring deltaclient$cosmeticsLocalVelocity = new Vec3Spring();
    @Unique
    private final Vec3Spring deltaclient$cosmeticsWorldVelocity = new Vec3Spring();
    @Unique
    private final Vec3Spring deltaclient$cosmeticsInput = new Vec3Spring();
    @Unique
    private double deltaclient$cosmeticsCloakX = 0;
    @Unique
    private double deltaclient$cosmeticsCloakY = 0;
    @Unique
    private double deltaclient$cosmeticsCloakZ = 0;
    /**
     * Starts at Integer.MIN_VALUE so that the first call updates the springs, unless field_6012
     * itself equals that value.
     */
    @Unique
    private int deltaclient$cosmeticsLastTick = Integer.MIN_VALUE;

    @Override
    public Vec3Spring getLocalVelocity() {
        return this.deltaclient$cosmeticsLocalVelocity;
    }

    @Override
    public Vec3Spring getWorldVelocity() {
        return this.deltaclient$cosmeticsWorldVelocity;
    }

    @Override
    public Vec3Spring getInput() {
        return this.deltaclient$cosmeticsInput;
    }

    @Override
    public double getCloakX() {
        return this.deltaclient$cosmeticsCloakX;
    }

    @Override
    public double getCloakY() {
        return this.deltaclient$cosmeticsCloakY;
    }

    @Override
    public double getCloakZ() {
        return this.deltaclient$cosmeticsCloakZ;
    }

    @Override
    public void updateCosmeticAnimation(float delta) {
        class_1657 player = (class_1657)(Object)this;
        if (!player.method_37908().field_9236) return;

        // Runs before the tick check, so the angles follow delta on every call, while the springs
        // below advance only when field_6012 has changed since their last update.
        updateCloakRotations(delta);

        if (this.deltaclient$cosmeticsLastTick == player.field_6012) return;

        this.deltaclient$cosmeticsLastTick = player.field_6012;

        class_243 worldVelocity = player.method_18798();
        class_243 forward = player.method_5720().method_1029();
        class_243 up = new class_243(0, 1, 0);
        class_243 right = up.method_1036(forward).method_1029();

        // Convert velocity to body-relative coordinates
        class_243 localVelocity = new class_243(
                worldVelocity.method_1026(right),
                worldVelocity.method_1026(up),
                worldVelocity.method_1026(forward)
        );

        // For movement input, simplify it down to the same type of
        // Movement input as what the controller provides.
        float inputRight = Math.max(Math.min(1, player.field_6212 * -1), -1);
        // Each axis is negated and held within -1..1 by Math.min and Math.max, so field_6250 =
        // 0.98 gives -0.98 and 2.5 gives -1.
        float inputForward = Math.max(Math.min(1, player.field_6250 * -1), -1);
        int inputUp = 0;

        // field_6282 takes precedence over method_5715, so inputUp is 1 when both are true.
        if (player.field_6282)
            inputUp = 1;
        else if (player.method_5715())
            inputUp = -1;

        class_243 input = new class_243(inputRight, inputUp, inputForward);

        // Update springs with appropriate stiffness and dampening
        this.deltaclient$cosmeticsLocalVelocity.update(localVelocity, 90, 18);
        this.deltaclient$cosmeticsWorldVelocity.update(worldVelocity, 90, 18);
        this.deltaclient$cosmeticsInput.update(input, 90, 18);
    }

    /**
     * Repeats the angle math of CapeFeatureRendererMixin.render, using delta as the partial tick,
     * but stores the results instead of rotating a pose stack. cloakX equals the first rotation
     * there and cloakY is sideLean / 2, while cloakZ is -10 - sideLean / 2 rather than 180 -
     * sideLean / 2. With no movement, walkBlend 0 and method_18276 false, the three values are 6,
     * 0 and -10.
     */
    @Unique
    private void updateCloakRotations(float delta) {
        class_1657 abstractClientPlayer = (class_1657)(Object)this;
        double deltaX = class_3532.method_16436(delta, abstractClientPlayer.field_7524, abstractClientPlayer.field_7500) - class_3532.method_16436(delta, abstractClientPlayer.field_6014, abstractClientPlayer.method_23317());
        double deltaY = class_3532.method_16436(delta, abstractClientPlayer.field_7502, abstractClientPlayer.field_7521) - class_3532.method_16436(delta, abstractClientPlayer.field_6036, abstractClientPlayer.method_23318());
        double deltaZ = class_3532.method_16436(delta, abstractClientPlayer.field_7522, abstractClientPlayer.field_7499) - class_3532.method_16436(delta, abstractClientPlayer.field_5969, abstractClientPlayer.method_23321());
        float bodyYaw = class_3532.method_17821(delta, abstractClientPlayer.field_6220, abstractClientPlayer.field_6283);
        double sinYaw = class_3532.method_15374(bodyYaw * 0.017453292F);
        double negCosYaw = -class_3532.method_15362(bodyYaw * 0.017453292F);
        float backOffset = (float) deltaY * 10;
        backOffset = class_3532.method_15363(backOffset, -6, 32);
        float forwardLean = (float) (deltaX * sinYaw + deltaZ * negCosYaw) * 100;
        forwardLean = class_3532.method_15363(forwardLean, 0, 150);
        float sideLean = (float)(deltaX * negCosYaw - deltaZ * sinYaw) * 100;
        sideLean = class_3532.method_15363(sideLean, -20, 20);
        if (forwardLean < 0) forwardLean = 0;

        float walkBlend = class_3532.method_16439(delta, abstractClientPlayer.field_7505, abstractClientPlayer.field_7483);
        backOffset += class_3532.method_15374(class_3532.method_16439(delta, abstractClientPlayer.field_6039, abstractClientPlayer.field_5973) * 6) * 32 * walkBlend;

        // Adds 25 on top of the swing term, which lifts cloakX from 6 to 31 when nothing else
        // contributes.
        if (abstractClientPlayer.method_18276()) backOffset += 25;
        deltaclient$cosmeticsCloakX = 6 + forwardLean / 2.0F + backOffset;
        deltaclient$cosmeticsCloakY = sideLean / 2.0f;
        deltaclient$cosmeticsCloakZ = -10.0f - sideLean / 2.0f;
    }
}
