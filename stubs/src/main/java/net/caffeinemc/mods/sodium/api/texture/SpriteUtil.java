// Stand-in for Sodium's SpriteUtil: only the members this mod calls. Sprite animation does nothing here.
package net.caffeinemc.mods.sodium.api.texture;

import net.minecraft.class_1058;

public interface SpriteUtil {
    SpriteUtil INSTANCE = sprite -> {
    };

    /** Marks the sprite as drawn this frame, so its animation updates. */
    void markSpriteActive(class_1058 sprite);
}
