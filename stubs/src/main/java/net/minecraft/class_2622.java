// Stand-in for Minecraft's class_2622 (the packet that sends a block entity's data to clients): only the members this mod calls.
package net.minecraft;

public final class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;

    private class_2622(class_2338 pos) {
        this.pos = pos;
    }

    public static class_2622 method_38585(class_2586 blockEntity) {
        return new class_2622(blockEntity.method_11016());
    }

    public class_2338 method_11293() {
        return pos;
    }
}
