// Stand-in for Iris's LevelRendererAccessor (its accessor on the world renderer): only the members
// this mod calls.
package net.irisshaders.iris.mixin;

import net.minecraft.class_4599;
import net.minecraft.class_638;

public interface LevelRendererAccessor {
    class_638 getLevel();

    class_4599 getRenderBuffers();

    void setRenderBuffers(class_4599 buffers);
}
