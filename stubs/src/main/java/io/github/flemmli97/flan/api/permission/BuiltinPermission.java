// Stand-in for Flan's BuiltinPermission (the ids of the claim permissions): only the members this mod calls.
package io.github.flemmli97.flan.api.permission;

import net.minecraft.class_2960;

public final class BuiltinPermission {
    private BuiltinPermission() {
    }

    public static final class_2960 BREAK = class_2960.method_60655("flan", "break");
    public static final class_2960 PLACE = class_2960.method_60655("flan", "place");
}
