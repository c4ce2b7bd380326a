// Stand-in for Minecraft's class_2498 (a block's sound group): only the members this mod calls.
package net.minecraft;

public final class class_2498 {
    private class_2498() {
    }

    /** The sound of suspicious sand. */
    public static final class_2498 field_42770 = new class_2498();
}
