// Stand-in for Cobblemon's Bone (a part of a posable model; Minecraft's model part is one): only the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench.pose

interface Bone {
    // Added for PoserJsonTrim.
    /** The child parts by name. */
    val children: Map<String, Bone> get() = emptyMap()
}
