// Stand-in for Minecraft's class_3491 (a structure processor: changes or drops each block a template places):
// only the members this mod calls.
package net.minecraft;

public abstract class class_3491 {
    /** The block to place in place of the template's block, or null to drop it; unchanged by default. */
    public class_3499.class_3501 method_15110(class_4538 level, class_2338 offset, class_2338 pos, class_3499.class_3501 original,
            class_3499.class_3501 placed, class_3492 settings) {
        return placed;
    }

    protected abstract class_3828<?> method_16772();
}
