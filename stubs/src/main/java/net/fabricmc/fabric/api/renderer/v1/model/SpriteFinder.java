// Stand-in for Fabric API's SpriteFinder (finds the atlas sprite a quad's texture coordinates fall
// in): only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.model;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.minecraft.class_1058;
import net.minecraft.class_1059;

public interface SpriteFinder {
    /** The finder over the atlas's sprites. */
    static SpriteFinder get(class_1059 atlas) {
        return quad -> {
            float u = (quad.u(0) + quad.u(1) + quad.u(2) + quad.u(3)) / 4F;
            float v = (quad.v(0) + quad.v(1) + quad.v(2) + quad.v(3)) / 4F;
            for (class_1058 sprite : atlas.sprites()) {
                if (u >= sprite.method_4594() && u <= sprite.method_4577() && v >= sprite.method_4593() && v <= sprite.method_4575()) return sprite;
            }
            return null;
        };
    }

    /** The sprite holding the centre of the quad's texture coordinates, or null. */
    class_1058 find(QuadView quad);
}
