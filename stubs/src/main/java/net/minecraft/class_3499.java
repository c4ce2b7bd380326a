// Stand-in for Minecraft's class_3499 (a structure template: blocks at positions relative to its corner):
// only the members this mod calls. A template holds the blocks put into it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3499 {
    private final List<class_3501> blocks = new ArrayList<>();
    private class_2382 size = new class_2382(0, 0, 0);

    /** Puts a block into the template at the relative position; the size grows to hold it. */
    public void add(class_2338 pos, class_2680 state) {
        add(pos, state, null);
    }

    /** Puts a block with its block entity data into the template at the relative position; the size grows to hold it. */
    public void add(class_2338 pos, class_2680 state, class_2487 data) {
        blocks.add(new class_3501(pos, state, data));
        size = new class_2382(Math.max(size.method_10263(), pos.method_10263() + 1), Math.max(size.method_10264(), pos.method_10264() + 1),
                Math.max(size.method_10260(), pos.method_10260() + 1));
    }

    public class_2382 method_15160() {
        return size;
    }

    /** The size as turned by the rotation: a quarter turn swaps x and z. */
    public class_2382 method_15166(class_2470 rotation) {
        return rotation == class_2470.field_11463 || rotation == class_2470.field_11465
                ? new class_2382(size.method_10260(), size.method_10264(), size.method_10263()) : size;
    }

    /** The relative position turned by the rotation about the template's corner. */
    private static class_2338 turn(class_2338 pos, class_2470 rotation) {
        int x = pos.method_10263();
        int z = pos.method_10260();
        return switch (rotation) {
            case field_11463 -> new class_2338(-z, pos.method_10264(), x);
            case field_11464 -> new class_2338(-x, pos.method_10264(), -z);
            case field_11465 -> new class_2338(z, pos.method_10264(), -x);
            default -> pos;
        };
    }

    /** The position to place at so the turned template starts at the given corner (no mirroring in the stand-in). */
    public class_2338 method_15167(class_2338 corner, class_2415 mirror, class_2470 rotation) {
        int farX = size.method_10263() - 1;
        int farZ = size.method_10260() - 1;
        return switch (rotation) {
            case field_11463 -> corner.method_10069(farZ, 0, 0);
            case field_11464 -> corner.method_10069(farX, 0, farZ);
            case field_11465 -> corner.method_10069(0, 0, farX);
            default -> corner;
        };
    }

    /** The cells the template's blocks take placed at the position. */
    public class_3341 method_16187(class_3492 settings, class_2338 pos) {
        class_2338 far = turn(new class_2338(size.method_10263() - 1, size.method_10264() - 1, size.method_10260() - 1), settings.method_15113());
        int x2 = pos.method_10263() + far.method_10263();
        int z2 = pos.method_10260() + far.method_10260();
        return new class_3341(Math.min(pos.method_10263(), x2), pos.method_10264(), Math.min(pos.method_10260(), z2),
                Math.max(pos.method_10263(), x2), pos.method_10264() + far.method_10264(), Math.max(pos.method_10260(), z2));
    }

    /** The template's blocks of the block as they land when placed at the position. */
    public List<class_3501> method_16445(class_2338 pos, class_3492 settings, class_2248 block) {
        List<class_3501> out = new ArrayList<>();
        for (class_3501 info : blocks) {
            if (info.comp_1342().method_27852(block)) {
                out.add(new class_3501(pos.method_10081(turn(info.comp_1341(), settings.method_15113())), info.comp_1342(), info.comp_1343()));
            }
        }
        return out;
    }

    /** Places the blocks, each passed through the settings' processors in turn; false when the template is empty. */
    public boolean method_15172(class_5425 level, class_2338 pos, class_2338 pivot, class_3492 settings, class_5819 random, int flags) {
        if (blocks.isEmpty()) return false;
        for (class_3501 info : blocks) {
            class_3501 placed = new class_3501(pos.method_10081(turn(info.comp_1341(), settings.method_15113())), info.comp_1342(), info.comp_1343());
            for (class_3491 processor : settings.method_16182()) {
                if (placed == null) break;
                placed = processor.method_15110(level, pos, pivot, info, placed, settings);
            }
            if (placed != null) level.method_8652(placed.comp_1341(), placed.comp_1342(), flags);
        }
        return true;
    }

    /** One block of a template: its position, state and block entity data. */
    public record class_3501(class_2338 comp_1341, class_2680 comp_1342, class_2487 comp_1343) {
    }

    /** The template's blocks that carry block data, as they land placed at the position. */
    public List<class_3501> blocksWithData(class_2338 pos, class_3492 settings) {
        List<class_3501> out = new ArrayList<>();
        for (class_3501 info : blocks) {
            if (info.comp_1343() != null) {
                out.add(new class_3501(pos.method_10081(turn(info.comp_1341(), settings.method_15113())), info.comp_1342(), info.comp_1343()));
            }
        }
        return out;
    }

    /** The template's palettes: the stand-in template has its one block list. */
    public List<class_5162> palettes() {
        return List.of(new class_5162(List.copyOf(blocks)));
    }

    /** The relative position as mirrored and turned about the pivot (no mirroring in the stand-in). */
    public static class_2338 method_15168(class_2338 pos, class_2415 mirror, class_2470 rotation, class_2338 pivot) {
        return turn(pos.method_10059(pivot), rotation).method_10081(pivot);
    }

    /** One block list of a template. */
    public static final class class_5162 {
        private final List<class_3501> blocks;

        public class_5162(List<class_3501> blocks) {
            this.blocks = blocks;
        }

        public List<class_3501> method_27125() {
            return blocks;
        }
    }
}
