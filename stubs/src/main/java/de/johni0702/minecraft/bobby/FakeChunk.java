// Stand-in for Bobby's FakeChunk (a chunk shown from Bobby's cache, not from the server): only the
// members this mod calls.
package de.johni0702.minecraft.bobby;

import net.minecraft.class_1937;
import net.minecraft.class_2818;

public class FakeChunk extends class_2818 {
    public FakeChunk(class_1937 level, int x, int z) {
        super(level, x, z);
    }
}
