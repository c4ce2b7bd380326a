// Stand-in for Minecraft's class_2512 (helpers for block states and other values in NBT): only the members this mod calls.
package net.minecraft;

public final class class_2512 {
    private class_2512() {
    }

    /** Writes a block state as its block's id. */
    public static class_2487 method_10686(class_2680 state) {
        class_2487 tag = new class_2487();
        tag.method_10582("Name", String.valueOf(class_7923.field_41175.method_10221(state.method_26204())));
        return tag;
    }

    /** Reads a block state written by method_10686: the block's default state. */
    public static class_2680 method_10681(Object blocks, class_2487 tag) {
        return class_7923.field_41175.method_10223(class_2960.method_60654(tag.method_10558("Name"))).method_9564();
    }
}
