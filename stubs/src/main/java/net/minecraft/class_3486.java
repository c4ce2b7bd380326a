// Stand-in for Minecraft's class_3486 (the fluid tags): only the members this mod calls.
package net.minecraft;

public final class class_3486 {
    private class_3486() {
    }

    public static final class_6862<class_3611> field_15517 = class_6862.method_40092(null, class_2960.method_60656("water"));
    public static final class_6862<class_3611> field_15518 = class_6862.method_40092(null, class_2960.method_60656("lava"));
}
