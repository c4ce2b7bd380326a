/*
 * Decorates a pale oak cavern plot supplied by EcologyCaveFeature. canopy says which states count
 * as canopy, ground picks the floor surface, and decorate plants up to sixteen pale oak trees with
 * hanging moss, lays moss patches and scatters small plants. Trees, strands and patches all draw
 * on the plot's shared random, floors and candidates, so the results depend on the order of calls.
 */
package dev.delta.deltamod.world.expansion;

import dev.delta.deltamod.blocks.DeltaBlocks;
import dev.delta.deltamod.blocks.HangingMossBlock;
import dev.delta.deltamod.blocks.MossyCarpetBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3481;

public final class PaleOakCavernFeature extends EcologyCaveFeature {
    private static final class_2960 PALE_OAK = class_2960.method_60655("delta", "pale_oak_bonemeal");

    public PaleOakCavernFeature() { super("pale_oak_cavern"); }

    @Override
    protected boolean canopy(class_2680 state) {
        return state.method_26164(class_3481.field_15503) || state.method_26164(class_3481.field_15475)
                || state.method_27852(DeltaBlocks.INSTANCE.getPALE_HANGING_MOSS())
                || state.method_27852(DeltaBlocks.INSTANCE.getPALE_MOSS_CARPET());
    }

    @Override
    protected class_2680 ground(Plot p, class_2338 floor) {
        // One floor in ten gets field_10253; the rest get field_10219.
        return (p.random.method_43048(10) == 0 ? class_2246.field_10253 : class_2246.field_10219).method_9564();
    }

    @Override
    protected void decorate(Plot p) {
        // The pale moss block joins the plot's soils before any tree is tried.
        p.soils.add(DeltaBlocks.INSTANCE.getPALE_MOSS_BLOCK());
        List<class_2338> spots = p.candidates();
        List<class_2338> trunks = new ArrayList<>();
        int next = 0;
        // Sixteen rolls each try up to two spots, taken in order from candidates and never reused.
        // The first committed tree ends a roll, so there are at most sixteen trees and at most
        // thirty-two spots tried.
        for (int roll = 0; roll < 16; roll++) {
            for (int attempt = 0; attempt < 2 && next < spots.size(); attempt++) {
                class_2338 floor = spots.get(next++);
                if (crowded(floor, trunks) || !level(p, floor)) continue;
                Plan tree = p.nativeTree(floor.method_10084(), PALE_OAK);
                if (tree == null || !p.commitTree(tree, 2)) continue;
                trunks.add(floor);
                // Four trees in five also get a moss patch around the trunk.
                if (p.random.method_43057() < 0.8f) mossPatch(p, floor);
                hangMoss(p, tree);
                break;
            }
        }
        // One extra patch goes at a random floor whenever any floor exists.
        if (!p.floors.isEmpty()) mossPatch(p, p.floors.get(p.random.method_43048(p.floors.size())));
        for (class_2338 floor : p.floors) {
            // Per floor: 1 in 90 gets a firefly bush, 2 in 90 get field_10214 and 9 in 90 get
            // field_10479.
            int roll = p.random.method_43048(90);
            if (roll == 0) p.plant(floor, DeltaBlocks.INSTANCE.getFIREFLY_BUSH().method_9564());
            else if (roll < 3) p.plant(floor, class_2246.field_10214.method_9564());
            else if (roll < 12) p.plant(floor, class_2246.field_10479.method_9564());
        }
    }

    private static boolean crowded(class_2338 floor, List<class_2338> trunks) {
        // Two trunks clash when both axis gaps are below 4: a trunk at (0,0) blocks (3,3) but not
        // (4,0).
        for (class_2338 other : trunks) if (Math.abs(other.method_10263() - floor.method_10263()) < 4 && Math.abs(other.method_10260() - floor.method_10260()) < 4) return true;
        return false;
    }

    // Checks that the 2x2 area for a trunk is ground with air above it
    private static boolean level(Plot p, class_2338 floor) {
        // The cells are the floor and its +x, +z and +x+z neighbours, so only the positive x and z
        // sides are checked.
        for (int x = 0; x <= 1; x++) for (int z = 0; z <= 1; z++) {
            class_2338 cell = floor.method_10069(x, 0, z);
            if (!p.ground(cell) || !p.air(cell.method_10084())) return false;
        }
        return true;
    }

    private void hangMoss(Plot p, Plan tree) {
        class_2680 moss = DeltaBlocks.INSTANCE.getPALE_HANGING_MOSS().method_9564();
        for (Map.Entry<class_2338, class_2680> cell : tree.cells.entrySet()) {
            // Cells lacking the field_12541 property count as logs and drip moss with chance 0.4,
            // other cells with 0.15; each also needs air below and a moss state that can be placed
            // there.
            boolean log = !cell.getValue().method_28498(class_2741.field_12541);
            class_2338 position = cell.getKey().method_10074();
            if (p.random.method_43057() >= (log ? 0.4f : 0.15f) || !p.air(position) || !moss.method_26184(p.world, position)) continue;
            Plan strand = new Plan();
            // Each coin flip extends the strand one block down while air continues, up to twelve
            // non-tip blocks, so a strand is 1 to 13 long and its last block always has TIP true.
            while (p.air(position.method_10074()) && p.random.method_43056() && strand.cells.size() < 12) {
                strand.put(position, moss.method_11657(HangingMossBlock.Companion.getTIP(), false));
                position = position.method_10074();
            }
            strand.put(position, moss.method_11657(HangingMossBlock.Companion.getTIP(), true));
            p.commit(strand, 0);
        }
    }

    private void mossPatch(Plot p, class_2338 center) {
        class_2680 moss = DeltaBlocks.INSTANCE.getPALE_MOSS_BLOCK().method_9564();
        // The half-extents are 3 to 5 blocks on each axis, drawn independently.
        int radiusX = 3 + p.random.method_43048(3);
        int radiusZ = 3 + p.random.method_43048(3);
        for (int x = -radiusX; x <= radiusX; x++) for (int z = -radiusZ; z <= radiusZ; z++) {
            boolean edgeX = Math.abs(x) == radiusX;
            boolean edgeZ = Math.abs(z) == radiusZ;
            // Skip corners and thin out the edges to round off the patch
            if (edgeX && edgeZ || (edgeX || edgeZ) && p.random.method_43057() > 0.75f) continue;
            // Each cell looks for ground within 5 blocks of the centre's height, so a patch
            // follows an uneven floor.
            class_2338 floor = p.groundNear(center.method_10069(x, 0, z), 5);
            if (floor == null) continue;
            // This write goes straight to the world rather than through a plan, so the plot's
            // changed flag is set here.
            p.world.method_8652(floor, moss, 2);
            p.changed = true;
            if (p.random.method_43057() >= 0.3f) continue;
            // Three moss cells in ten get extras: out of 60, picks from 50 up plant field_10214,
            // picks 25 to 49 plant field_10479, and lower picks lay a mossy carpet when the cell
            // two above is writable.
            int pick = p.random.method_43048(60);
            if (pick >= 25) p.plant(floor, (pick < 50 ? class_2246.field_10479 : class_2246.field_10214).method_9564());
            else if (p.writable(floor.method_10086(2))) MossyCarpetBlock.placeAt(p.world, floor.method_10084(), p.random, 2);
        }
    }
}
