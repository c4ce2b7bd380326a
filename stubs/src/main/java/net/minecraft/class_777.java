// Stand-in for Minecraft's class_777 (a baked quad): only the members this mod calls.
package net.minecraft;

public class class_777 {
    private final int[] vertexData;

    public class_777(int[] vertexData) {
        this.vertexData = vertexData;
    }

    /** The packed vertex data: four vertices of equal stride. */
    public int[] method_3357() {
        return vertexData;
    }
}
