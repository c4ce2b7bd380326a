// Stand-in for Minecraft's class_9296 (the profile a player head carries): only the members this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_9296(GameProfile comp_2413) {
}
