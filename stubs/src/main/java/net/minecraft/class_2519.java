// Stand-in for Minecraft's class_2519 (a string NBT tag): only the members this mod calls.
package net.minecraft;

public final class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = value;
    }

    /** A tag holding the text. */
    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    /** The text. */
    public String method_10714() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2519 tag && tag.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    // Added for the item renderer mixin.
    @Override
    public byte method_10711() {
        return 8;
    }
}
