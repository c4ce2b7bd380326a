// Stand-in for Fabric API's QuadView (a read-only view of one quad): only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.minecraft.class_1058;
import net.minecraft.class_2350;
import net.minecraft.class_777;

public interface QuadView {
    float u(int vertex);

    float v(int vertex);

    /** The face whose neighbour hides the quad, or null. */
    class_2350 cullFace();

    /** The quad as a vanilla baked quad on the sprite. */
    class_777 toBakedQuad(class_1058 sprite);
}
