// Stand-in for Minecraft's class_1071 (the skin provider): only the members this mod calls. With no
// skin servers here, a profile gets the default skin for its id.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.concurrent.CompletableFuture;

public class class_1071 {
    /** The skin of a profile. */
    public CompletableFuture<class_8685> method_52863(GameProfile profile) {
        return CompletableFuture.completedFuture(class_1068.method_4648(profile.getId()));
    }

    /** The skin of a profile, read when needed. */
    public java.util.function.Supplier<class_8685> method_52858(GameProfile profile) {
        return () -> method_52863(profile).join();
    }
}
