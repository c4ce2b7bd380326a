// Stand-in for Cobblemon's JsonModelAdapter (reads a posable model from its JSON poser file against a
// baked part tree): only the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone

object JsonModelAdapter {
    /** The part tree the next model read is built on. */
    var modelPart: Bone? = null
}
