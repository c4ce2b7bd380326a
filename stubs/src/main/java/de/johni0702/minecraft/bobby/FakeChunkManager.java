// Stand-in for Bobby's FakeChunkManager (loads cached chunks into a client world and saves real
// ones): only the members this mod calls. It keeps the chunks handed to save.
package de.johni0702.minecraft.bobby;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.class_2818;

public class FakeChunkManager {
    private final List<class_2818> saved = new ArrayList<>();

    /** Saves a loaded chunk to the cache. */
    public Supplier<class_2818> save(class_2818 chunk) {
        saved.add(chunk);
        return () -> chunk;
    }

    /** The chunks saved so far (the host's part). */
    public List<class_2818> saved() {
        return saved;
    }
}
