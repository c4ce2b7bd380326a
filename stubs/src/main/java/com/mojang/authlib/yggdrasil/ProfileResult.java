// Stand-in for Mojang authlib's ProfileResult: only the members this mod calls.
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfile;

public record ProfileResult(GameProfile profile) {
}
