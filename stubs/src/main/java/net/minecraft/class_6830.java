// Stand-in for Minecraft's class_6830 (reads saved chunks through a tag visitor): only the members this mod calls.
package net.minecraft;

import java.util.concurrent.CompletableFuture;

@FunctionalInterface
public interface class_6830 {
    /** Reads the saved chunk at the position into the visitor; completes when done. */
    CompletableFuture<Void> method_39795(class_1923 pos, class_6836 visitor);
}
