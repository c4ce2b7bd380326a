// Stand-in for Bobby's mod class (Bobby keeps chunks the server sent in a local cache): only the members
// this mod calls.
package de.johni0702.minecraft.bobby;

public class Bobby {
    private static final Bobby INSTANCE = new Bobby();
    private final BobbyConfig config = new BobbyConfig();
    /** Whether Bobby is on (the host's part: its config). */
    public boolean enabled = true;

    public static Bobby getInstance() {
        return INSTANCE;
    }

    public BobbyConfig getConfig() {
        return config;
    }

    /** Whether Bobby loads and saves cached chunks. */
    public boolean isEnabled() {
        return enabled;
    }

    /** Bobby's settings. */
    public static class BobbyConfig {
        /** Whether one server's cache is split into worlds told apart by their terrain. */
        public boolean dynamicMultiWorld;

        public boolean isDynamicMultiWorld() {
            return dynamicMultiWorld;
        }
    }
}
