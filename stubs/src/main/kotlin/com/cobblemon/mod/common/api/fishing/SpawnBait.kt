// Stand-in for Cobblemon's SpawnBait (one bait's effects): only the members this mod calls (none; the mixin names
// the type).
package com.cobblemon.mod.common.api.fishing

class SpawnBait
