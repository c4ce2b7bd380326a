package com.dorsalio.deltaclient.cosmetic.physics

import net.minecraft.class_630

/**
 * The chains extracted from one cosmetic model mesh, along with the root model part they hang from.
 */
class TailChainModel(
    val root: class_630,
    val chains: List<TailChain>,
)
