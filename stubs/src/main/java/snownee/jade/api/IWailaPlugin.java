// Stand-in for Jade's IWailaPlugin (a plugin named under the "jade" entrypoint): only the members
// this mod overrides.
package snownee.jade.api;

public interface IWailaPlugin {
    /** Registers the plugin's client-side providers. */
    void registerClient(IWailaClientRegistration registration);
}
