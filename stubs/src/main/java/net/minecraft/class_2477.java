// Stand-in for Minecraft's class_2477 (the language): only the members this mod calls. No language
// is loaded; text is laid out left to right.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2477 {
    private static final class_2477 INSTANCE = new class_2477();

    /** The current language. */
    public static class_2477 method_10517() {
        return INSTANCE;
    }

    /** Lays out a text for drawing. */
    public class_5481 method_30934(class_5348 text) {
        return class_5481.of(text instanceof class_2561 styled ? styled : class_2561.method_43470(text.getString()));
    }

    /** Lays out each text for drawing. */
    public List<class_5481> method_30933(List<class_5348> texts) {
        List<class_5481> out = new ArrayList<>();
        for (class_5348 text : texts) out.add(method_30934(text));
        return out;
    }
}
