// Stand-in for Fabric Loader's loader: reports the game and config folders, whether this is a
// development environment, and which mods are loaded. The folders come from the system property
// fabric.gameDir (default "run"); a development environment is reported only when the system
// property fabric.development is "true"; the loaded mods are the ones the host adds (the mod itself
// from its fabric.mod.json, others from the system property fabric.standin.mods, "id@version,...").
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoaderImpl() {
        String extra = System.getProperty("fabric.standin.mods", "");
        for (String entry : extra.split(",")) {
            if (entry.isBlank()) continue;
            String[] parts = entry.trim().split("@", 2);
            addMod(parts[0], parts.length > 1 ? parts[1] : "1.0.0");
        }
    }

    /** Reports a mod as loaded, with its version. */
    public void addMod(String id, String version) {
        Version v = () -> version;
        ModMetadata metadata = new ModMetadata() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public Version getVersion() {
                return v;
            }
        };
        mods.put(id, () -> metadata);
    }

    /** Stops reporting a mod as loaded. */
    public void removeMod(String id) {
        mods.remove(id);
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath();
    }

    @Override
    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public EnvType getEnvironmentType() {
        return EnvType.CLIENT;
    }

    /**
     * Reads every fabric.mod.json on the class path and creates the entrypoints listed under this
     * key, in order; a Kotlin object entrypoint is its INSTANCE.
     */
    @Override
    public <T> java.util.List<T> getEntrypoints(String key, Class<T> type) {
        java.util.List<T> entrypoints = new java.util.ArrayList<>();
        try {
            java.util.Enumeration<java.net.URL> urls = getClass().getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (java.io.Reader reader = new java.io.InputStreamReader(urls.nextElement().openStream(), java.nio.charset.StandardCharsets.UTF_8)) {
                    com.google.gson.JsonObject listed = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (listed == null || !listed.has(key)) continue;
                    for (com.google.gson.JsonElement element : listed.getAsJsonArray(key)) {
                        String className = element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString();
                        Class<?> entrypointClass = Class.forName(className);
                        Object entrypoint;
                        try {
                            entrypoint = entrypointClass.getField("INSTANCE").get(null);
                        } catch (NoSuchFieldException notAnObject) {
                            entrypoint = entrypointClass.getDeclaredConstructor().newInstance();
                        }
                        entrypoints.add(type.cast(entrypoint));
                    }
                }
            }
        } catch (java.io.IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create the " + key + " entrypoints", e);
        }
        return entrypoints;
    }
}
