// Stand-in for REI's REIClientPlugin (a client plugin REI loads from the `rei_client` entrypoint):
// only the members this mod overrides.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;

public interface REIClientPlugin {
    /** Registers the areas of screens REI keeps its overlay out of. */
    default void registerExclusionZones(ExclusionZones zones) {
    }
}
