// Stand-in for Minecraft's class_8824 (text component serialization): only the members this mod calls.
package net.minecraft;

public final class class_8824 {
    private class_8824() {
    }

    /** The stream codec of a text component: its content as a string. */
    public static final class_9139<class_9129, class_2561> field_49666 = class_9139.method_56437(
        (buf, text) -> buf.method_10814(text.method_10851()),
        buf -> class_2561.method_43470(buf.method_19772())
    );
}
