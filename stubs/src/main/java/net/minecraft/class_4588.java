// Stand-in for Minecraft's class_4588 (a vertex consumer): only the members this mod calls. The
// host's consumer records the boxes drawn into it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_4588 {
    /** A consumer that records boxes as {minX, minY, minZ, maxX, maxY, maxZ} (the host's part). */
    final class Boxes implements class_4588 {
        public final List<double[]> boxes = new ArrayList<>();
    }
}
