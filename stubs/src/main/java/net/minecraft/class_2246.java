// Stand-in for Minecraft's class_2246 (the vanilla blocks): only the blocks this mod or its data
// files name, registered with an item each under their vanilla ids (the blocks only the mod's
// code names, whose id it does not say, under the field's name).
package net.minecraft;

/**
 * Registers the blocks the mod names while the class loads, keeping each in a static field. Each
 * block goes into the block registry and, apart from air, gets a plain block item in the item
 * registry. A few anonymous subclasses add state properties or give a fluid state. Every block
 * starts from the same default settings; only air, water and lava also have method_22488 applied.
 * This is unlike the game, where each block carries its own strength, sounds and other settings.
 */
public final class class_2246 {
    // Added for the block tag rebuild guard.
    /** Rebuilds the block state caches: there are none here. */
    public static void method_26979() {
    }

    private class_2246() {
    }

    /**
     * Unlike the game, where this class registers only the block and the items come from the item
     * class, each block here gets its item at once. Most ids here are the field's own name rather
     * than the vanilla id, so a lookup by a vanilla id such as stone finds nothing. Only the
     * entries given a real id (air, the iron ores and blocks, suspicious sand, ladder, vine, lily
     * pad and lava) match the game's ids.
     */
    private static class_2248 register(String id, class_2248 block) {
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
        // Air gets no item here, whereas the game does register an air item.
        if (!id.equals("air")) {
            class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), new class_1747(block, new class_1792.class_1793()));
        }
        return block;
    }

    private static class_4970.class_2251 settings() {
        return class_4970.class_2251.method_9637();
    }

    public static final class_2248 field_10124 = register("air", new class_2248(settings().method_22488()));
    public static final class_2248 field_10212 = register("iron_ore", new class_2248(settings()));
    public static final class_2248 field_29027 = register("deepslate_iron_ore", new class_2248(settings()));
    public static final class_2248 field_10085 = register("iron_block", new class_2248(settings()));
    public static final class_2248 field_33508 = register("raw_iron_block", new class_2248(settings()));

    public static final class_2248 field_42728 = register("suspicious_sand", new class_2248(settings()));
    public static final class_2248 field_9983 = register("ladder", new class_2399(settings()));
    public static final class_2248 field_10597 = register("vine", new class_2541(settings()));
    public static final class_2248 field_10001 = register("field_10001", new class_2248(settings()));
    public static final class_2248 field_10005 = register("field_10005", new class_2248(settings()));
    public static final class_2248 field_10006 = register("field_10006", new class_2248(settings()));
    public static final class_2248 field_10007 = register("field_10007", new class_2248(settings()));
    public static final class_2248 field_10012 = register("field_10012", new class_2248(settings()));
    public static final class_2248 field_10016 = register("field_10016", new class_2248(settings()));
    public static final class_2248 field_10017 = register("field_10017", new class_2248(settings()));
    public static final class_2248 field_10033 = register("field_10033", new class_2248(settings()));
    public static final class_2248 field_10034 = register("field_10034", new class_2248(settings()));
    public static final class_2248 field_10043 = register("field_10043", new class_2248(settings()));
    public static final class_2248 field_10056 = register("field_10056", new class_2248(settings()));
    public static final class_2248 field_10057 = register("field_10057", new class_2248(settings()));
    public static final class_2248 field_10064 = register("field_10064", new class_2248(settings()));
    public static final class_2248 field_10071 = register("field_10071", new class_2248(settings()));
    public static final class_2248 field_10072 = register("field_10072", new class_2248(settings()));
    public static final class_2248 field_10089 = register("field_10089", new class_2248(settings()));
    public static final class_2248 field_10092 = register("field_10092", new class_2248(settings()));
    public static final class_2248 field_10102 = register("field_10102", new class_2248(settings()));
    public static final class_2248 field_10104 = register("field_10104", new class_2248(settings()));
    public static final class_2248 field_10110 = register("field_10110", new class_2248(settings()) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12497);
        }
    });
    public static final class_2248 field_10112 = register("field_10112", new class_2248(settings()));
    public static final class_2248 field_10117 = register("field_10117", new class_2248(settings()));
    public static final class_2248 field_10119 = register("field_10119", new class_2248(settings()));
    public static final class_2248 field_10121 = register("field_10121", new class_2248(settings()));
    public static final class_2248 field_10126 = register("field_10126", new class_2248(settings()));
    public static final class_2248 field_10130 = register("field_10130", new class_2248(settings()));
    public static final class_2248 field_10131 = register("field_10131", new class_2248(settings()));
    public static final class_2248 field_10135 = register("field_10135", new class_2248(settings()));
    public static final class_2248 field_10137 = register("field_10137", new class_2248(settings()));
    public static final class_2248 field_10142 = register("field_10142", new class_2248(settings()) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12481);
        }
    });
    public static final class_2248 field_10143 = register("field_10143", new class_2248(settings()));
    public static final class_2248 field_10149 = register("field_10149", new class_2248(settings()));
    public static final class_2248 field_10153 = register("field_10153", new class_2248(settings()));
    public static final class_2248 field_10161 = register("field_10161", new class_2248(settings()));
    public static final class_2248 field_10174 = register("field_10174", new class_2248(settings()));
    public static final class_2248 field_10175 = register("field_10175", new class_2248(settings()));
    public static final class_2248 field_10182 = register("field_10182", new class_2248(settings()));
    public static final class_2248 field_10188 = register("field_10188", new class_2248(settings()));
    public static final class_2248 field_10190 = register("field_10190", new class_2248(settings()));
    public static final class_2248 field_10191 = register("field_10191", new class_2248(settings()));
    public static final class_2248 field_10214 = register("field_10214", new class_2248(settings()));
    public static final class_2248 field_10216 = register("field_10216", new class_2248(settings()));
    public static final class_2248 field_10219 = register("field_10219", new class_2248(settings()));
    public static final class_2248 field_10225 = register("field_10225", new class_2248(settings()));
    public static final class_2248 field_10236 = register("field_10236", new class_2248(settings()));
    public static final class_2248 field_10237 = register("field_10237", new class_2248(settings()));
    public static final class_2248 field_10245 = register("field_10245", new class_2248(settings()));
    public static final class_2248 field_10246 = register("field_10246", new class_2248(settings()));
    public static final class_2248 field_10250 = register("field_10250", new class_2248(settings()));
    public static final class_2248 field_10251 = register("field_10251", new class_2248(settings()));
    public static final class_2248 field_10252 = register("field_10252", new class_2248(settings()));
    public static final class_2248 field_10262 = register("field_10262", new class_2248(settings()));
    public static final class_2248 field_10269 = register("field_10269", new class_2248(settings()));
    public static final class_2248 field_10282 = register("field_10282", new class_2248(settings()));
    public static final class_2248 field_10289 = register("field_10289", new class_2248(settings()));
    public static final class_2248 field_10292 = register("field_10292", new class_2248(settings()));
    public static final class_2248 field_10293 = register("field_10293", new class_2248(settings()));
    public static final class_2248 field_10297 = register("field_10297", new class_2248(settings()));
    public static final class_2248 field_10310 = register("field_10310", new class_2248(settings()));
    public static final class_2248 field_10311 = register("field_10311", new class_2248(settings()));
    public static final class_2248 field_10315 = register("field_10315", new class_2248(settings()));
    public static final class_2248 field_10316 = register("field_10316", new class_2248(settings()));
    public static final class_2248 field_10323 = register("field_10323", new class_2248(settings()));
    public static final class_2248 field_10328 = register("field_10328", new class_2248(settings()));
    public static final class_2248 field_10329 = register("field_10329", new class_2248(settings()));
    public static final class_2248 field_10336 = register("field_10336", new class_2248(settings()));
    public static final class_2248 field_10338 = register("field_10338", new class_2248(settings()));
    public static final class_2248 field_10340 = register("field_10340", new class_2248(settings()));
    public static final class_2248 field_10346 = register("field_10346", new class_2248(settings()));
    public static final class_2248 field_10361 = register("field_10361", new class_2248(settings()));
    public static final class_2248 field_10362 = register("field_10362", new class_2248(settings()));
    public static final class_2248 field_10378 = register("field_10378", new class_2248(settings()));
    public static final class_2248 field_10382 = register("field_10382", new class_2248(settings().method_22488()) {
        @Override
        protected class_3610 method_9545(class_2680 state) {
            return class_3612.field_15910.method_15785();
        }
    });
    public static final class_2248 field_10386 = register("field_10386", new class_2248(settings()));
    public static final class_2248 field_10392 = register("field_10392", new class_2248(settings()));
    public static final class_2248 field_10394 = register("field_10394", new class_2248(settings()));
    public static final class_2248 field_10412 = register("field_10412", new class_2248(settings()));
    public static final class_2248 field_10413 = register("field_10413", new class_2248(settings()));
    public static final class_2248 field_10416 = register("field_10416", new class_2248(settings()));
    public static final class_2248 field_10420 = register("field_10420", new class_2248(settings()));
    public static final class_2248 field_10428 = register("field_10428", new class_2248(settings()));
    public static final class_2248 field_10431 = register("field_10431", new class_2465(settings()));
    public static final class_2248 field_10435 = register("field_10435", new class_2248(settings()));
    public static final class_2248 field_10437 = register("field_10437", new class_2248(settings()));
    public static final class_2248 field_10440 = register("field_10440", new class_2248(settings()));
    public static final class_2248 field_10442 = register("field_10442", new class_2248(settings()));
    public static final class_2248 field_10445 = register("field_10445", new class_2248(settings()));
    public static final class_2248 field_10446 = register("field_10446", new class_2248(settings()));
    public static final class_2248 field_10451 = register("field_10451", new class_2248(settings()));
    public static final class_2248 field_10454 = register("field_10454", new class_2248(settings()));
    public static final class_2248 field_10462 = register("field_10462", new class_2248(settings()));
    public static final class_2248 field_10466 = register("field_10466", new class_2248(settings()));
    public static final class_2248 field_10467 = register("field_10467", new class_2248(settings()));
    public static final class_2248 field_10473 = register("field_10473", new class_2248(settings()));
    public static final class_2248 field_10477 = register("field_10477", new class_2248(settings()));
    public static final class_2248 field_10478 = register("field_10478", new class_2248(settings()));
    public static final class_2248 field_10479 = register("field_10479", new class_2248(settings()));
    public static final class_2248 field_10484 = register("field_10484", new class_2248(settings()));
    public static final class_2248 field_10486 = register("field_10486", new class_2248(settings()));
    public static final class_2248 field_10491 = register("field_10491", new class_2248(settings()));
    public static final class_2248 field_10497 = register("field_10497", new class_2248(settings()));
    public static final class_2248 field_10502 = register("field_10502", new class_2248(settings()));
    public static final class_2248 field_10503 = register("field_10503", new class_2248(settings()));
    public static final class_2248 field_10507 = register("field_10507", new class_2248(settings()));
    public static final class_2248 field_10517 = register("field_10517", new class_2248(settings()));
    public static final class_2248 field_10518 = register("field_10518", new class_2248(settings()));
    public static final class_2248 field_10519 = register("field_10519", new class_2248(settings()));
    public static final class_2248 field_10530 = register("field_10530", new class_2248(settings()));
    public static final class_2248 field_10533 = register("field_10533", new class_2248(settings()));
    public static final class_2248 field_10534 = register("field_10534", new class_2248(settings()));
    public static final class_2248 field_10536 = register("field_10536", new class_2248(settings()));
    public static final class_2248 field_10540 = register("field_10540", new class_2248(settings()));
    public static final class_2248 field_10542 = register("field_10542", new class_2248(settings()));
    public static final class_2248 field_10549 = register("field_10549", new class_2248(settings()));
    public static final class_2248 field_10552 = register("field_10552", new class_2248(settings()));
    public static final class_2248 field_10556 = register("field_10556", new class_2248(settings()));
    public static final class_2248 field_10559 = register("field_10559", new class_2248(settings()));
    public static final class_2248 field_10563 = register("field_10563", new class_2248(settings()));
    public static final class_2248 field_10566 = register("field_10566", new class_2248(settings()));
    public static final class_2248 field_10569 = register("field_10569", new class_2248(settings()));
    public static final class_2248 field_10576 = register("field_10576", new class_2389(settings()));
    public static final class_2248 field_10580 = register("field_10580", new class_2248(settings()));
    public static final class_2248 field_10601 = register("field_10601", new class_2248(settings()));
    public static final class_2248 field_10608 = register("field_10608", new class_2248(settings()));
    public static final class_2248 field_10620 = register("field_10620", new class_2248(settings()));
    public static final class_2248 field_10623 = register("field_10623", new class_2248(settings()));
    public static final class_2248 field_10624 = register("field_10624", new class_2248(settings()));
    public static final class_2248 field_10630 = register("field_10630", new class_2248(settings()));
    public static final class_2248 field_16541 = register("field_16541", new class_3749(settings()));
    public static final class_2248 field_18891 = register("field_18891", new class_2248(settings()));
    public static final class_2248 field_21212 = register("field_21212", new class_2248(settings()));
    public static final class_2248 field_22094 = register("field_22094", new class_2248(settings()));
    public static final class_2248 field_22095 = register("field_22095", new class_2248(settings()));
    public static final class_2248 field_22098 = register("field_22098", new class_2248(settings()));
    public static final class_2248 field_22099 = register("field_22099", new class_2248(settings()));
    public static final class_2248 field_22125 = register("field_22125", new class_2248(settings()));
    public static final class_2248 field_22128 = register("field_22128", new class_2248(settings()));
    public static final class_2248 field_22129 = register("field_22129", new class_2248(settings()));
    public static final class_2248 field_22422 = register("field_22422", new class_2248(settings()));
    public static final class_2248 field_23151 = register("field_23151", new class_2248(settings()));
    public static final class_2248 field_23261 = register("field_23261", new class_2248(settings()));
    public static final class_2248 field_23866 = register("field_23866", new class_2248(settings()));
    public static final class_2248 field_23868 = register("field_23868", new class_2248(settings()));
    public static final class_2248 field_23870 = register("field_23870", new class_2248(settings()));
    public static final class_2248 field_23872 = register("field_23872", new class_2248(settings()));
    public static final class_2248 field_23985 = register("field_23985", new class_5172(settings()));
    public static final class_2248 field_27114 = register("field_27114", new class_2248(settings()));
    public static final class_2248 field_27139 = register("field_27139", new class_2248(settings()));
    public static final class_2248 field_27159 = register("field_27159", new class_2248(settings()));
    public static final class_2248 field_27161 = register("field_27161", new class_5542(7.0F, 3.0F, settings()));
    public static final class_2248 field_27162 = register("field_27162", new class_5542(5.0F, 3.0F, settings()));
    public static final class_2248 field_27163 = register("field_27163", new class_2248(settings()));
    public static final class_2248 field_27168 = register("field_27168", new class_2248(settings()));
    public static final class_2248 field_28048 = register("field_28048", new class_2248(settings()));
    public static final class_2248 field_28675 = register("field_28675", new class_2248(settings()));
    public static final class_2248 field_28676 = register("field_28676", new class_2248(settings()));
    public static final class_2248 field_28680 = register("field_28680", new class_2248(settings()));
    public static final class_2248 field_28681 = register("field_28681", new class_2248(settings()));
    public static final class_2248 field_28889 = register("field_28889", new class_2248(settings()));
    public static final class_2248 field_28890 = register("field_28890", new class_2248(settings()));
    public static final class_2248 field_28896 = register("field_28896", new class_2248(settings()));
    public static final class_2248 field_28897 = register("field_28897", new class_2248(settings()));
    public static final class_2248 field_28898 = register("field_28898", new class_2248(settings()));
    public static final class_2248 field_28899 = register("field_28899", new class_2248(settings()));
    public static final class_2248 field_29032 = register("field_29032", new class_2248(settings()));
    public static final class_2248 field_37555 = register("field_37555", new class_2248(settings()));
    public static final class_2248 field_37561 = register("field_37561", new class_2248(settings()));
    public static final class_2248 field_37564 = register("field_37564", new class_2248(settings()));
    public static final class_2248 field_37569 = register("field_37569", new class_2248(settings()));
    public static final class_2248 field_40262 = register("field_40262", new class_2248(settings()));
    public static final class_2248 field_40285 = register("field_40285", new class_2248(settings()));
    public static final class_2248 field_40287 = register("field_40287", new class_2248(settings()));
    public static final class_2248 field_40292 = register("field_40292", new class_2248(settings()));
    public static final class_2248 field_42734 = register("field_42734", new class_2248(settings()));
    public static final class_2248 field_42740 = register("field_42740", new class_2248(settings()));
    public static final class_2248 field_42744 = register("field_42744", new class_2248(settings()));
    public static final class_2248 field_42746 = register("field_42746", new class_2248(settings()));
    public static final class_2248 field_42750 = register("field_42750", new class_2248(settings()));
    public static final class_2248 field_9973 = register("field_9973", new class_2248(settings()));
    public static final class_2248 field_9979 = register("field_9979", new class_2248(settings()));
    public static final class_2248 field_9986 = register("field_9986", new class_2248(settings()));
    public static final class_2248 field_9989 = register("field_9989", new class_2248(settings()));
    public static final class_2248 field_9992 = register("field_9992", new class_2248(settings()));
    public static final class_2248 field_10588 = register("lily_pad", new class_2553(settings()));

    /** Loads the vanilla blocks into the registry. */
    static void bootstrap() {
    }

    /** A spawn test that never allows. */
    public static boolean method_26114(class_2680 state, class_1922 level, class_2338 pos, class_1299<?> type) {
        return false;
    }

    /** A block test that is never true. */
    public static boolean method_26122(class_2680 state, class_1922 level, class_2338 pos) {
        return false;
    }

    /**
     * Lava is a plain block here with no fluid-state override, unlike water above and unlike the
     * game's lava, whose block reports a lava fluid state.
     */
    public static final class_2248 field_10164 = register("lava", new class_2248(settings().method_22488()));

    // Blocks the cave palettes name.
    public static final class_2248 field_28685 = register("field_28685", new class_2248(settings()));
    public static final class_2248 field_10253 = register("field_10253", new class_2248(settings()));
    public static final class_2248 field_28888 = register("field_28888", new class_2248(settings()));
    public static final class_2248 field_23869 = register("field_23869", new class_2248(settings()));
    public static final class_2248 field_27165 = register("field_27165", new class_2248(settings()));
    public static final class_2248 field_22091 = register("field_22091", new class_2248(settings()));
    public static final class_2248 field_9978 = register("field_9978", new class_2248(settings()));
    public static final class_2248 field_22115 = register("field_22115", new class_2248(settings()));
    public static final class_2248 field_10611 = register("field_10611", new class_2248(settings()));
    public static final class_2248 field_10471 = register("field_10471", new class_2248(settings()));
    public static final class_2248 field_10460 = register("field_10460", new class_2248(settings()));
    public static final class_2248 field_10286 = register("field_10286", new class_2248(settings()));
    public static final class_2248 field_10255 = register("field_10255", new class_2248(settings()));
    public static final class_2248 field_10184 = register("field_10184", new class_2248(settings()));
    public static final class_2248 field_10115 = register("field_10115", new class_2248(settings()));
    public static final class_2248 field_10415 = register("field_10415", new class_2248(settings()));
    public static final class_2248 field_10349 = register("field_10349", new class_2248(settings()));
    public static final class_2248 field_10474 = register("field_10474", new class_2248(settings()));

    // Stone, sand, ice and other filler blocks the cave palette and features name.
    public static final class_2248 field_10123 = register("field_10123", new class_2248(settings()));
    public static final class_2248 field_10344 = register("field_10344", new class_2248(settings()));
    public static final class_2248 field_10384 = register("field_10384", new class_2248(settings()));
    public static final class_2248 field_10409 = register("field_10409", new class_2248(settings()));
    public static final class_2248 field_10508 = register("field_10508", new class_2248(settings()));
    public static final class_2248 field_10515 = register("field_10515", new class_2248(settings()));
    public static final class_2248 field_10570 = register("field_10570", new class_2248(settings()));
    public static final class_2248 field_28049 = register("field_28049", new class_2248(settings()));

    // Blocks the Grand Underground cave features name (logs, leaves, soils, ores, plants).
    public static final class_2248 field_10010 = register("field_10010", new class_2248(settings()));
    public static final class_2248 field_10021 = register("field_10021", new class_2248(settings()) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12489, class_2741.field_12487, class_2741.field_12540, class_2741.field_12527, class_2741.field_12519, class_2741.field_12546);
        }
    });
    public static final class_2248 field_10029 = register("field_10029", new class_2248(settings()));
    public static final class_2248 field_10036 = register("field_10036", new class_2248(settings()));
    public static final class_2248 field_10037 = register("field_10037", new class_2248(settings()));
    public static final class_2248 field_10065 = register("field_10065", new class_2248(settings()));
    public static final class_2248 field_10080 = register("field_10080", new class_2248(settings()));
    public static final class_2248 field_10166 = register("field_10166", new class_2248(settings()));
    public static final class_2248 field_10211 = register("field_10211", new class_2248(settings()));
    public static final class_2248 field_10240 = register("field_10240", new class_2248(settings()));
    public static final class_2248 field_10306 = register("field_10306", new class_2248(settings()));
    public static final class_2248 field_10335 = register("field_10335", new class_2248(settings()));
    public static final class_2248 field_10402 = register("field_10402", new class_2248(settings()));
    public static final class_2248 field_10483 = register("field_10483", new class_2248(settings()));
    public static final class_2248 field_10511 = register("field_10511", new class_2248(settings()));
    public static final class_2248 field_10520 = register("field_10520", new class_2248(settings()));
    public static final class_2248 field_10528 = register("field_10528", new class_2248(settings()) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12482);
        }
    });
    public static final class_2248 field_10590 = register("field_10590", new class_2248(settings()));
    public static final class_2248 field_10626 = register("field_10626", new class_2248(settings()));
    public static final class_2248 field_21211 = register("field_21211", new class_2248(settings()));
    public static final class_2248 field_22111 = register("field_22111", new class_2248(settings()));
    public static final class_2248 field_22113 = register("field_22113", new class_2248(settings()));
    public static final class_2248 field_22116 = register("field_22116", new class_2248(settings()));
    public static final class_2248 field_22423 = register("field_22423", new class_2248(settings()));
    public static final class_2248 field_23873 = register("field_23873", new class_2248(settings()));
    public static final class_2248 field_28677 = register("field_28677", new class_2248(settings()));
    public static final class_2248 field_28678 = register("field_28678", new class_2248(settings()));
    public static final class_2248 field_37545 = register("field_37545", new class_2248(settings()));
    public static final class_2248 field_37546 = register("field_37546", new class_2248(settings()));
    public static final class_2248 field_37547 = register("field_37547", new class_2248(settings()));
    public static final class_2248 field_37556 = register("field_37556", new class_2248(settings()));
    public static final class_2248 field_37576 = register("field_37576", new class_2248(settings()));
    public static final class_2248 field_42729 = register("field_42729", new class_2248(settings()));
    public static final class_2248 field_42731 = register("field_42731", new class_2248(settings()));
    public static final class_2248 field_9987 = register("field_9987", new class_2248(settings()));
    public static final class_2248 field_9988 = register("field_9988", new class_2248(settings()));
    public static final class_2248 field_16328 = register("field_16328", new class_2248(settings()) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12525);
        }
    });
    public static final class_2248 field_10313 = register("field_10313", new class_2320(settings()));
    public static final class_2248 field_10449 = register("field_10449", new class_2248(settings()));
    public static final class_2248 field_10086 = register("field_10086", new class_2248(settings()));
    public static final class_2248 field_10235 = register("field_10235", new class_2248(settings()));
    public static final class_2248 field_22117 = register("field_22117", new class_2248(settings()));
    public static final class_2248 field_22120 = register("field_22120", new class_2248(settings()));
    public static final class_2248 field_27160 = register("field_27160", new class_2248(settings()));
}
