// Stand-in for Jade's IPluginConfig (a plugin's settings): this mod only receives it.
package snownee.jade.api.config;

public interface IPluginConfig {
}
