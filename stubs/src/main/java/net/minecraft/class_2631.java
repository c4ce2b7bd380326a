// Stand-in for Minecraft's class_2631 (the skull block entity, which looks player profiles up by name):
// only the members this mod calls. No profile service is reachable here, so a lookup finds none.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class class_2631 {
    /** Looks a profile up by player name. */
    public static CompletableFuture<Optional<GameProfile>> method_52580(String name) {
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
