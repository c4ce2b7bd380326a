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

    // Added: the quad's face and sprite.
    private class_2350 face = class_2350.field_11036;
    private class_1058 sprite;

    public class_777(int[] vertexData, class_2350 face, class_1058 sprite) {
        this(vertexData);
        this.face = face;
        this.sprite = sprite;
    }

    /** The face the quad looks out of. */
    public class_2350 method_3358() {
        return face;
    }

    /** The sprite the quad was baked against. */
    public class_1058 method_35788() {
        return sprite;
    }

    // Added for CaveOreModels: the quad's tint index (-1: untinted).
    private int tintIndex = -1;

    public class_777(int[] vertexData, class_2350 face, class_1058 sprite, int tintIndex) {
        this(vertexData, face, sprite);
        this.tintIndex = tintIndex;
    }

    /** The tint index. */
    public int method_3359() {
        return tintIndex;
    }

    /** Whether the quad is tinted. */
    public boolean method_3360() {
        return tintIndex != -1;
    }
}
