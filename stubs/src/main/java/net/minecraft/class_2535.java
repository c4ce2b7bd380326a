// Stand-in for Minecraft's class_2535 (the network connection): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2535 {
    private final List<class_2596<?>> sent = new ArrayList<>();

    /** Sends a packet; the stand-in keeps it in the list of sent packets. */
    public void method_52906(class_2596<?> packet, class_7648 callbacks, boolean flush) {
        sent.add(packet);
    }

    public List<class_2596<?>> sent() {
        return sent;
    }
}
