// Stand-in for Minecraft's class_2720 (the server's resource pack push packet): only the members
// this mod calls.
package net.minecraft;

import java.util.UUID;

public record class_2720(UUID comp_2158) implements class_2596<class_8673> {
}
