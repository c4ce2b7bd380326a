// Stand-in for Flan's Claim (a player's claimed area): only the members this mod calls. A claim covers
// whole columns between two corners; its owner may do anything there, others what it allows.
package io.github.flemmli97.flan.claim;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class Claim {
    private final UUID owner;
    private final int minX, minZ, maxX, maxZ;
    /** The permissions everyone else holds in the claim. */
    public final Set<class_2960> allowed = new HashSet<>();

    public Claim(UUID owner, int minX, int minZ, int maxX, int maxZ) {
        this.owner = owner;
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
    }

    boolean contains(class_2338 pos) {
        return pos.method_10263() >= minX && pos.method_10263() <= maxX && pos.method_10260() >= minZ && pos.method_10260() <= maxZ;
    }

    public boolean canInteract(class_3222 player, class_2960 permission, class_2338 pos) {
        return player.method_7334().getId().equals(owner) || allowed.contains(permission);
    }
}
