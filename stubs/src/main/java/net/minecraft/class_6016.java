// Stand-in for Minecraft's class_6016 (an int provider of one constant value): only the members this mod calls.
package net.minecraft;

public record class_6016(int value) implements class_6017 {
    public static class_6016 method_34998(int value) {
        return new class_6016(value);
    }

    @Override
    public int method_35008(class_5819 random) {
        return value;
    }

    @Override
    public int method_35009() {
        return value;
    }

    @Override
    public int method_35011() {
        return value;
    }
}
