// Stand-in for Fabric Loader's Version: only the members this mod calls.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
