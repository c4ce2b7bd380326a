// Stand-in for Flan's ClaimStorage (the land claims of one world): only the members this mod calls.
// The claims are kept in a list; the host may add some.
package io.github.flemmli97.flan.claim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

public final class ClaimStorage {
    private static final Map<class_3218, ClaimStorage> STORAGES = new HashMap<>();

    public final List<Claim> claims = new ArrayList<>();

    public static ClaimStorage get(class_3218 world) {
        return STORAGES.computeIfAbsent(world, w -> new ClaimStorage());
    }

    /** The claim that covers the position, or null. */
    public Claim getClaimAt(class_2338 pos) {
        for (Claim claim : claims) {
            if (claim.contains(pos)) return claim;
        }
        return null;
    }
}
