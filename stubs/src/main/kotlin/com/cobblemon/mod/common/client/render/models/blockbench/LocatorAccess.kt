// Stand-in for Cobblemon's LocatorAccess (a model's named locator bones and those of its sub-models):
// only the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench

class LocatorAccess(
    /** The locator bones by name. */
    val locators: Map<String, com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone> = emptyMap(),
    /** The accesses of nested parts. */
    val children: List<LocatorAccess> = emptyList(),
)
