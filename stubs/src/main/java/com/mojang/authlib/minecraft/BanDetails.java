// Stand-in for Mojang authlib's BanDetails (why and until when multiplayer is banned): only the
// members this mod calls.
package com.mojang.authlib.minecraft;

import java.time.Instant;

public record BanDetails(Instant expires) {
}
