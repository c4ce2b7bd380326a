// Stand-in for Minecraft's class_2561 (a text component): only the members this mod calls. A text
// holds its literal content.
package net.minecraft;

public class class_2561 {
    final String content;

    class_2561(String content) {
        this.content = content;
    }

    /** The empty text. */
    public static class_2561 method_43473() {
        return new class_2561("");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2561 other && content.equals(other.content);
    }

    @Override
    public int hashCode() {
        return content.hashCode();
    }

    @Override
    public String toString() {
        return content;
    }
}
