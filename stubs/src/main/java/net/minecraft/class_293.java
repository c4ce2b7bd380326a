// Stand-in for Minecraft's class_293 (a vertex format): only the members this mod calls.
package net.minecraft;

public final class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** How vertices are put together into shapes. */
    public enum class_5596 {
        field_27382,
        // Added for the blood moon sky pass.
        field_27379
    }

    // Added for the Pokemon batcher (render.pokemon).
    private final java.util.List<String> attributeNames = new java.util.ArrayList<>();
    private final java.util.List<class_296> elements = new java.util.ArrayList<>();

    /** The attribute names, in element order. */
    public java.util.List<String> method_34445() {
        return attributeNames;
    }

    /** The elements. */
    public java.util.List<class_296> method_1357() {
        return elements;
    }

    /** Points the bound vertex array's attributes at the bound buffer: GL, does nothing here. */
    public void method_22649() {
    }

    // Added for the Ultra portal terrain.
    private int vertexSize;

    /** The size of one vertex in bytes (as the host sets it). */
    public int method_1362() {
        return vertexSize;
    }

    public void setVertexSize(int vertexSize) {
        this.vertexSize = vertexSize;
    }
}
