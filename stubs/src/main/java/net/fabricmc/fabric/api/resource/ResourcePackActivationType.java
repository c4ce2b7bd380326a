// Stand-in for Fabric API's ResourcePackActivationType (when a built-in pack is on): only the members this mod calls.
package net.fabricmc.fabric.api.resource;

public enum ResourcePackActivationType {
    ALWAYS_ENABLED
}
