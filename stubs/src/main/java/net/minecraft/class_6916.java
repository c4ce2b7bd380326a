// Stand-in for Minecraft's class_6916 (the built-in density functions): only the members this mod calls.
package net.minecraft;

public final class class_6916 {
    private class_6916() {
    }

    /** The function that is the value everywhere. */
    public static class_6910 method_40480(double value) {
        return new class_6917(value);
    }

    /** A constant. */
    public record class_6917(double value) implements class_6910 {
        public double method_40464(class_6910.class_6912 context) {
            return value;
        }

        public void method_40470(double[] values, class_6910.class_6911 context) {
            java.util.Arrays.fill(values, value);
        }

        public class_6910 method_40469(class_6910.class_6915 visitor) {
            return visitor.apply(this);
        }

        public double comp_377() {
            return value;
        }

        public double comp_378() {
            return value;
        }

        public class_7243<? extends class_6910> method_41062() {
            return null;
        }
    }
}
