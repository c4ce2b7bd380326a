/*
 * Plans a tree as a recorded set of block placements without touching the world, then can decorate
 * the planned logs. plan runs the config's field_24136 placer against a Probe that answers reads
 * from the Site and records writes. It rejects the tree if the trunk read rock or left the
 * writable site, then runs field_24135 once per attachment and rejects again if any read left the
 * site. decorate runs a class_4662 over the planned logs through a read-only view of the same
 * Site.
 */
package dev.delta.deltamod.world.expansion;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2397;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3746;
import net.minecraft.class_4643;
import net.minecraft.class_4647;
import net.minecraft.class_4662;
import net.minecraft.class_5819;

final class CaveTreePlanner {
    private CaveTreePlanner() {}

    static EcologyCaveFeature.Plan plan(class_4643 config, class_5819 random, class_2338 base, Site site) {
        // Cells below base's method_10264 read as the fixed class_2246.field_9987 state without
        // being counted, and writes there are dropped.
        Probe probe = new Probe(site, base.method_10264());
        int height = config.field_24136.method_26993(random);
        int foliageHeight = config.field_24135.method_26989(random, height, config);
        int radius = config.field_24135.method_23452(random, height - foliageHeight);
        List<class_4647.class_5208> attachments = config.field_24136.method_26991(probe, probe::put, random, height, base,
                config);
        // Returning null here means the second pass never runs, so no foliage is recorded for a
        // rejected trunk.
        if (probe.rock > 0 || probe.outside > 0) return null;
        for (class_4647.class_5208 attachment : attachments) {
            // The probe is passed twice, as both the reader and the block sink for foliage.
            config.field_24135.method_27385(probe, probe, random, config, height, attachment, foliageHeight, radius);
        }
        // Rock hits during foliage are tolerated; only reads that leave the writable site reject
        // the tree.
        if (probe.outside > 0) return null;
        probe.plan.connectLeaves();
        return probe.plan;
    }

    static void decorate(class_4662 decorator, Collection<class_2338> logs, class_5819 random, Site site,
                         BiConsumer<class_2338, class_2680> setter) {
        // Reads outside the writable site see the fixed field_9987 state or the field_15906 fluid
        // state, never the site's real contents.
        class_3746 reader = new class_3746() {
            @Override public boolean method_16358(class_2338 pos, Predicate<class_2680> predicate) {
                return predicate.test(site.writable(pos) ? site.state(pos) : class_2246.field_9987.method_9564());
            }
            public boolean method_35237(class_2338 pos, Predicate<class_3610> predicate) {
                return predicate.test(site.writable(pos) ? site.state(pos).method_26227() : class_3612.field_15906.method_15785());
            }
            public <T extends class_2586> Optional<T> method_35230(class_2338 pos, class_2591<T> type) {
                return Optional.empty();
            }
            // Heightmap queries return the position unchanged.
            public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
                return pos;
            }
        };
        // The log positions are copied into a new set, and the other two collections passed are
        // empty.
        decorator.method_23469(new class_4662.class_7402(reader, setter, random,
                new java.util.HashSet<>(logs), java.util.Set.of(), java.util.Set.of()));
    }

    // Dry-run world: records the tree's blocks and counts cells that hit rock or leave the site.
    private static final class Probe implements class_3746, class_4647.class_8179 {
        final EcologyCaveFeature.Plan plan = new EcologyCaveFeature.Plan();
        final Site site;
        final int baseY;
        int rock;
        int outside;

        Probe(Site site, int baseY) {
            this.site = site;
            this.baseY = baseY;
        }

        /**
         * Order matters: planned cells come first, so the tree sees its own blocks, for example a
         * planned log over site rock. Below baseY comes next and is uncounted, then non-writable
         * cells count as outside, open cells return the site state, and anything else counts as
         * rock.
         */
        private class_2680 state(class_2338 pos) {
            class_2680 planned = plan.cells.get(pos);
            if (planned != null) return planned;
            if (pos.method_10264() < baseY) return class_2246.field_9987.method_9564();
            if (!site.writable(pos)) {
                outside++;
                return class_2246.field_9987.method_9564();
            }
            if (site.open(pos)) return site.state(pos);
            rock++;
            return class_2246.field_9987.method_9564();
        }

        void put(class_2338 pos, class_2680 state) {
            // Writes below baseY are silently discarded.
            if (pos.method_10264() >= baseY) plan.put(pos, state);
        }

        @Override public void method_49240(class_2338 pos, class_2680 state) { put(pos, state); }
        /**
         * True only for a planned cell whose block is a class_2397; site cells never qualify.
         */
        public boolean method_49239(class_2338 pos) {
            class_2680 planned = plan.cells.get(pos);
            return planned != null && planned.method_26204() instanceof class_2397;
        }
        @Override public boolean method_16358(class_2338 pos, Predicate<class_2680> predicate) {
            return predicate.test(state(pos));
        }
        public boolean method_35237(class_2338 pos, Predicate<class_3610> predicate) {
            // Fluid queries always report the field_15906 state, wherever the position is.
            return predicate.test(class_3612.field_15906.method_15785());
        }
        public <T extends class_2586> Optional<T> method_35230(class_2338 pos, class_2591<T> type) {
            return Optional.empty();
        }
        public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
            return pos;
        }
    }

    /**
     * Writable is checked before open and state in both readers.
     */
    interface Site {
        boolean writable(class_2338 pos);
        boolean open(class_2338 pos);
        class_2680 state(class_2338 pos);
    }
}
