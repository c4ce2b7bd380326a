// Stand-in for Minecraft's class_4722 (the texture sheets: the chest atlas and its materials): only
// the members this mod calls.
package net.minecraft;

public final class class_4722 {
    /** The chest atlas. */
    public static final class_2960 field_21709 = class_2960.method_60656("textures/atlas/chest.png");

    private class_4722() {
    }

    /** The material a chest of this half is drawn with: the plain chest's. */
    public static class_4730 method_24062(class_2586 blockEntity, class_2745 chestType, boolean christmas) {
        String path = switch (chestType) {
            case field_12569 -> "entity/chest/normal";
            case field_12574 -> "entity/chest/normal_left";
            case field_12571 -> "entity/chest/normal_right";
        };
        return new class_4730(field_21709, class_2960.method_60656(path));
    }
}
