// Stand-in for Minecraft's class_634 (the client's play connection): only the members this mod
// calls. The commands it sends are recorded for the host to read.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_634 {
    private final List<String> sentCommands = new ArrayList<>();

    /** Sends a command (without the slash) to the server. */
    public void method_45730(String command) {
        sentCommands.add(command);
    }

    public List<String> sentCommands() {
        return sentCommands;
    }
}
