// Stand-in for Iris's PackDirectives: only the members this mod calls. It keeps the pack's
// per-target size scales; a target without one has the asked size.
package net.irisshaders.iris.shaderpack.properties;

import it.unimi.dsi.fastutil.ints.Int2FloatArrayMap;
import it.unimi.dsi.fastutil.ints.Int2FloatMap;
import org.joml.Vector2i;

public class PackDirectives {
    private final Int2FloatMap textureScales = new Int2FloatArrayMap();

    public Vector2i getTextureScaleOverride(int index, int width, int height) {
        if (!textureScales.containsKey(index)) return new Vector2i(width, height);
        float scale = textureScales.get(index);
        return new Vector2i((int) (width * scale), (int) (height * scale));
    }
}
