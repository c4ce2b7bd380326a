// Stand-in for Minecraft's class_9053 (the server's resource pack pop packet, with the pack id or
// none for all packs): only the members this mod calls.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public record class_9053(Optional<UUID> comp_2157) implements class_2596<class_8673> {
}
