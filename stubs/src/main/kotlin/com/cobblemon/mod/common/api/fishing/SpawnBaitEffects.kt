// Stand-in for Cobblemon's SpawnBaitEffects (the spawn bait registry): only the members this mod calls (none; the
// mixin names the type).
package com.cobblemon.mod.common.api.fishing

object SpawnBaitEffects
