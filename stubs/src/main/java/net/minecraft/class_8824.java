// Stand-in for Minecraft's class_8824 (the text codecs): only the members this mod calls. A text
// travels as what the text stand-in holds: its string, its colour and whether it is bold.
package net.minecraft;

public final class class_8824 {
    /** The packet codec for a text. */
    public static final class_9139<class_9129, class_2561> field_49666 = class_9139.method_56437(
        (buf, text) -> {
            buf.method_10814(text.getString());
            buf.method_53002(text.color());
            buf.method_52964(text instanceof class_5250 mutable && mutable.isBold());
        },
        buf -> {
            class_5250 text = new class_5250(buf.method_19772()).method_54663(buf.readInt());
            boolean bold = buf.readBoolean();
            return bold ? text.method_27694(style -> style.method_10982(true)) : text;
        });

    private class_8824() {
    }
}
