// Stand-in for Minecraft's class_1675 (projectile helpers): only the members this mod calls.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {}

    /** The nearest entity in the box, passing the filter, whose box the segment start..end meets within the squared distance. */
    public static class_3966 method_18075(class_1297 source, class_243 start, class_243 end, class_238 box,
                                          Predicate<class_1297> filter, double maxDistanceSquared) {
        class_1297 best = null;
        double bestDistance = maxDistanceSquared;
        for (class_1297 entity : source.method_37908().method_8333(source, box, filter)) {
            class_238 bounds = entity.method_5829();
            java.util.Optional<class_243> hit = bounds.method_1006(start) ? java.util.Optional.of(start) : bounds.method_992(start, end);
            if (hit.isEmpty()) continue;
            double distance = start.method_1025(hit.get());
            if (distance < bestDistance) {
                best = entity;
                bestDistance = distance;
            }
        }
        return best == null ? null : new class_3966(best);
    }
}
