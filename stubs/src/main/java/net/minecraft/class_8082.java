// Stand-in for Minecraft's class_8082 (the language and accessibility icon buttons): only the members
// this mod calls.
package net.minecraft;

public final class class_8082 {
    private class_8082() {
    }

    /** The language button. */
    public static class_8662 method_48592(int width, class_4185.class_4241 onPress, boolean hideText) {
        return class_8662.method_52723(class_2561.method_43471("options.language"), onPress, hideText).method_52725(width).method_52724();
    }

    /** The accessibility button. */
    public static class_8662 method_48594(int width, class_4185.class_4241 onPress, boolean hideText) {
        return class_8662.method_52723(class_2561.method_43471("options.accessibility"), onPress, hideText).method_52725(width).method_52724();
    }
}
