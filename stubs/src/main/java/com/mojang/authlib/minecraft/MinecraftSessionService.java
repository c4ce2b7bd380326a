// Stand-in for Mojang authlib's MinecraftSessionService: only the members this mod calls. It knows
// the profiles the host gives it, and no session server.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.yggdrasil.ProfileResult;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MinecraftSessionService {
    private final Map<UUID, GameProfile> profiles = new ConcurrentHashMap<>();

    /** Makes a profile known (the host's part). */
    public void addProfile(GameProfile profile) {
        profiles.put(profile.getId(), profile);
    }

    /** The profile with this id, or null when it is not known. */
    public ProfileResult fetchProfile(UUID id, boolean requireSecure) {
        GameProfile profile = profiles.get(id);
        return profile == null ? null : new ProfileResult(profile);
    }
}
