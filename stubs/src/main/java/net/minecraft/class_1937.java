// Stand-in for Minecraft's class_1937 (a world): only the members this mod calls. It keeps the
// block states that were set, by position; anywhere else is air.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 implements class_1922 {
    private final Map<class_2338, class_2680> states = new HashMap<>();

    /** Whether this is the client's world. */
    public final boolean field_9236;

    public class_1937() {
        this(false);
    }

    public class_1937(boolean client) {
        this.field_9236 = client;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        states.put(pos, state);
        return true;
    }

    /**
     * Casts a ray from the context's start to its end through the blocks set in this world, each a
     * full cube; the hit is where the ray enters the first one, else a miss at the end.
     */
    public class_3965 method_17742(class_3959 context) {
        class_243 from = context.start;
        class_243 to = context.end;
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
        int x = (int) Math.floor(from.field_1352), y = (int) Math.floor(from.field_1351), z = (int) Math.floor(from.field_1350);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - from.field_1352 : from.field_1352 - x) * tDeltaX;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - from.field_1351 : from.field_1351 - y) * tDeltaY;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - from.field_1350 : from.field_1350 - z) * tDeltaZ;
        double t = 0;
        while (t <= 1) {
            class_2338 pos = new class_2338(x, y, z);
            if (!method_8320(pos).method_26215()) {
                return new class_3965(from.method_35590(to, t), false);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
            }
        }
        return new class_3965(to, true);
    }

    /** The world's random. */
    public final class_5819 field_9229 = class_5819.method_43049(0L);
    /** The world time in ticks. */
    public long time;

    /** The world time in ticks. */
    public long method_8510() {
        return time;
    }

    /** Plays a sound at a position for this client: sound does nothing here. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume,
                            float pitch, boolean useDistance) {
    }

    /** Whether a chunk is loaded: the stand-in world has no chunks, so every one is. */
    public boolean method_8393(int chunkX, int chunkZ) {
        return true;
    }

    /** The key of this world's dimension: the overworld, unless a client world names its own. */
    public class_5321<class_1937> method_27983() {
        return new class_5321<>(class_2960.method_60655("minecraft", "overworld"));
    }
}
