// Stand-in for Minecraft's class_8109 (the world's damage sources): only the members this mod calls.
package net.minecraft;

public class class_8109 {
    public class_1282 method_48837() {
        return new class_1282("fall");
    }

    public class_1282 method_48814(class_1297 attacker) {
        return new class_1282("fallingStalactite", attacker);
    }

    public class_1282 method_48817() {
        return new class_1282("drown");
    }

    public class_1282 method_48794() {
        return new class_1282("inFire");
    }

    // Added for the thrown Hoopa Ring.
    public class_1282 method_48811(class_1297 projectile, class_1297 owner) {
        return new class_1282("thrown", owner);
    }
}
