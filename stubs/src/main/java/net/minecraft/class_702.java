// Stand-in for Minecraft's class_702 (the particle manager): only the members this mod calls. It
// keeps the particles added and the block-break effects asked for.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
    private final List<class_703> particles = new ArrayList<>();
    private final List<class_2338> blockBreaks = new ArrayList<>();

    /** Adds a particle. */
    public class_703 method_3056(class_2394 type, double x, double y, double z, double vx, double vy, double vz) {
        class_703 particle = new class_703(class_310.method_1551().field_1687, x, y, z);
        particles.add(particle);
        return particle;
    }

    /** Adds the break particles of a block. */
    public void method_3046(class_2338 pos, class_2680 state) {
        blockBreaks.add(pos);
    }

    /** The particles added (the host reads them). */
    public List<class_703> particles() {
        return particles;
    }

    /** The blocks whose break particles were asked for (the host reads them). */
    public List<class_2338> blockBreaks() {
        return blockBreaks;
    }
}
