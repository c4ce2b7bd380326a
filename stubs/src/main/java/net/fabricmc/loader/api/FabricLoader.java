// Stand-in for Fabric Loader's FabricLoader: only the members this mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Path getConfigDir();

    Path getGameDir();

    boolean isDevelopmentEnvironment();

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    EnvType getEnvironmentType();

    /** The entrypoints listed under this key in the loaded mods' fabric.mod.json, created. */
    <T> java.util.List<T> getEntrypoints(String key, Class<T> type);
}
