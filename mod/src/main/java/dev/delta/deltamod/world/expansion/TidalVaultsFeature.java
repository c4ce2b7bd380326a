/*
 * Floods a vault floor: a basin of water lined with prismarine is carved on the first candidate
 * floor that takes it, and on one success in three a dark prismarine arch spans the basin.
 */
package dev.delta.deltamod.world.expansion;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_5819;
import net.minecraft.class_5821;

public final class TidalVaultsFeature extends class_3031<class_3111> {
    public TidalVaultsFeature() {
        super(class_3111.field_24893);
    }

    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        AquaCaveSupport support = new AquaCaveSupport(context.method_33652(), "tidal_vaults");
        if (!support.enabled()) return false;
        class_5819 random = context.method_33654();
        List<class_2338> floors = support.floors(context.method_33655(), 8, random);
        for (int i = 0; i < Math.min(24, floors.size()); i++) {
            class_2338 floor = floors.get(i);
            boolean small = support.small(floor);
            int rx = small ? 5 : 9 + random.method_43048(3);
            int rz = small ? 4 : 7 + random.method_43048(3);
            AquaCaveSupport.Basin basin = support.basin(AquaCaveSupport.ellipse(floor, rx, rz),
                    floor.method_10264() - 1, small ? 2 : 3, small ? 20 : 80, class_2246.field_10135.method_9564());
            if (basin == null || !basin.commit()) continue;
            if (random.method_43048(3) == 0) {
                support.arch(floor, small ? rx - 1 : rx, small ? 4 : 6 + random.method_43048(3), random.method_43056(),
                        class_2246.field_10297.method_9564());
            }
            return true;
        }
        return false;
    }
}
