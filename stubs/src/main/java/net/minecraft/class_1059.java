// Stand-in for Minecraft's class_1059 (a sprite atlas texture): only the members this mod calls.
package net.minecraft;

public class class_1059 {
    /** The block atlas's id. */
    public static final class_2960 field_5275 = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");

    // Added for CaveOreModels and the Ultra portals: the atlas keeps its sprites by id.
    private final java.util.Map<class_2960, class_1058> sprites = new java.util.LinkedHashMap<>();

    /** The sprite with this id, or the missing sprite. */
    public class_1058 method_4608(class_2960 id) {
        class_1058 sprite = sprites.get(id);
        return sprite != null ? sprite : new class_1058(new class_7764(class_1047.method_4539()), 0f, 1f, 0f, 1f);
    }

    /** Puts a stitched sprite in (the host's part). */
    public void putSprite(class_1058 sprite) {
        sprites.put(sprite.method_45851().method_45816(), sprite);
    }

    /** Puts a sprite in under an id (the host's part). */
    public void putSprite(class_2960 id, class_1058 sprite) {
        sprites.put(id, sprite);
    }

    /** The sprites, in order (Fabric's sprite finder reads them). */
    public java.util.Collection<class_1058> sprites() {
        return sprites.values();
    }
}
