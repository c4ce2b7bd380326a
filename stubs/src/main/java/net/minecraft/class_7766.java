// Stand-in for Minecraft's class_7766 (the loader that stitches sprites into an atlas): only the
// members this mod calls.
package net.minecraft;

import java.util.List;
import java.util.concurrent.Executor;

public class class_7766 {
    private class_2960 field_40549;
    private int field_40550;

    /** Stitches the sprites at this mip level; the stand-in stitches nothing. */
    public class_7767 method_47663(List<class_7764> sprites, int mipLevel, Executor executor) {
        return new class_7767(sprites);
    }

    /** The stitched atlas. */
    public record class_7767(List<class_7764> sprites) {
    }
}
