// Stand-in for Vivecraft's VivecraftVRMod (holds Vivecraft's own key bindings): only the members this mod calls.
package org.vivecraft.client;

import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.vivecraft.client_vr.provider.HandedKeyBinding;

public class VivecraftVRMod {
    public static final VivecraftVRMod INSTANCE = new VivecraftVRMod();

    public final class_304 keyRotateAxis = key("vivecraft.key.rotateAxis");
    public final class_304 keyFreeMoveRotate = key("vivecraft.key.freeMoveRotate");
    public final class_304 keyFreeMoveStrafe = key("vivecraft.key.freeMoveStrafe");
    public final class_304 keyFlickStick = key("vivecraft.key.flickStick");
    public final HandedKeyBinding keyVRInteract = new HandedKeyBinding("vivecraft.key.vrInteract", -1, "vivecraft.key.category.interaction");

    private static class_304 key(String name) {
        return new class_304(name, class_3675.class_307.field_1668, -1, "vivecraft.key.category.movement");
    }
}
