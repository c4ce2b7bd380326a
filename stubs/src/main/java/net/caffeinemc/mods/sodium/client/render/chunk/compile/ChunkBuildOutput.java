// Stand-in for Sodium's ChunkBuildOutput (a built section's meshes): only the members this mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk.compile;

import java.util.HashMap;
import java.util.Map;
import net.caffeinemc.mods.sodium.client.render.chunk.data.BuiltSectionMeshParts;

public class ChunkBuildOutput extends BuilderTaskOutput {
    /** The meshes by render pass. */
    public final Map<Object, BuiltSectionMeshParts> meshes = new HashMap<>();
}
