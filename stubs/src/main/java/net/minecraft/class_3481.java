// Stand-in for Minecraft's class_3481 (the vanilla block tags): only the members this mod calls.
package net.minecraft;

public final class class_3481 {
    private class_3481() {
    }

    public static final class_6862<class_2248> field_15503 = tag("leaves");
    public static final class_6862<class_2248> field_15471 = tag("planks");
    public static final class_6862<class_2248> field_15481 = tag("wool");
    public static final class_6862<class_2248> field_15479 = tag("wool_carpets");
    public static final class_6862<class_2248> field_15475 = tag("logs");

    private static class_6862<class_2248> tag(String path) {
        return new class_6862<>(class_2960.method_60655("minecraft", path));
    }
}
