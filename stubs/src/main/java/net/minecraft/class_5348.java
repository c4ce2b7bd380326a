// Stand-in for Minecraft's class_5348 (a piece of text that can be visited as a string): only the
// members this mod calls.
package net.minecraft;

public interface class_5348 {
    /** The plain string. */
    String getString();

    /** A plain piece of text. */
    static class_5348 method_29430(String text) {
        return () -> text;
    }

    /** The pieces one after another. */
    static class_5348 method_29433(class_5348... parts) {
        StringBuilder joined = new StringBuilder();
        for (class_5348 part : parts) joined.append(part.getString());
        String text = joined.toString();
        return () -> text;
    }
}
