// Stand-in for Minecraft's class_1802 (the vanilla items): only the items this mod or its data files
// name, registered under their vanilla ids (those only the mod's code names, whose id it does not say,
// under the field's name). Block items come with class_2246.
package net.minecraft;

public final class class_1802 {
    private class_1802() {
    }

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), item);
    }

    /**
     * In vanilla the air item is tied to the air block; here it is a plain item with default
     * settings. Stacks of it still count as empty because class_1799.method_7960 compares against
     * this field.
     */
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8674 = register("field_8674", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_17503 = register("field_17503", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_17517 = register("field_17517", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_17523 = register("field_17523", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_17524 = register("field_17524", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_17535 = register("field_17535", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_18888 = register("field_18888", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_19044 = register("field_19044", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20384 = register("field_20384", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20385 = register("field_20385", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20388 = register("field_20388", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20391 = register("field_20391", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20392 = register("field_20392", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20397 = register("field_20397", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20400 = register("field_20400", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20402 = register("field_20402", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20403 = register("field_20403", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20404 = register("field_20404", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20405 = register("field_20405", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20406 = register("field_20406", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20410 = register("field_20410", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20412 = register("field_20412", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_22018 = register("field_22018", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_22020 = register("field_22020", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_22023 = register("field_22023", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_22420 = register("field_22420", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_23256 = register("field_23256", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_23829 = register("field_23829", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_23830 = register("field_23830", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_23843 = register("field_23843", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27022 = register("field_27022", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27063 = register("field_27063", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27064 = register("field_27064", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27067 = register("field_27067", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27068 = register("field_27068", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27069 = register("field_27069", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27071 = register("field_27071", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_28042 = register("field_28042", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_28653 = register("field_28653", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_28654 = register("field_28654", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_29024 = register("field_29024", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33400 = register("field_33400", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33401 = register("field_33401", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33402 = register("field_33402", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33505 = register("field_33505", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33506 = register("field_33506", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_33507 = register("field_33507", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_42689 = register("field_42689", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_42716 = register("field_42716", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8055 = register("field_8055", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8057 = register("field_8057", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8078 = register("field_8078", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8081 = register("field_8081", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8098 = register("field_8098", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8106 = register("field_8106", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8115 = register("field_8115", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8118 = register("field_8118", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8142 = register("field_8142", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8152 = register("field_8152", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8166 = register("field_8166", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8217 = register("field_8217", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8223 = register("field_8223", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8228 = register("field_8228", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8246 = register("field_8246", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8253 = register("field_8253", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8270 = register("field_8270", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8280 = register("field_8280", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8281 = register("field_8281", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8282 = register("field_8282", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8290 = register("field_8290", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8294 = register("field_8294", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8302 = register("field_8302", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8319 = register("field_8319", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8353 = register("field_8353", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8354 = register("field_8354", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8384 = register("field_8384", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8385 = register("field_8385", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8397 = register("field_8397", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8403 = register("field_8403", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8412 = register("field_8412", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8415 = register("field_8415", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8419 = register("field_8419", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8426 = register("field_8426", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8430 = register("field_8430", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8443 = register("field_8443", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8477 = register("field_8477", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8482 = register("field_8482", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8488 = register("field_8488", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8494 = register("field_8494", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8499 = register("field_8499", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8522 = register("field_8522", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8525 = register("field_8525", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8537 = register("field_8537", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8552 = register("field_8552", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8559 = register("field_8559", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8569 = register("field_8569", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8580 = register("field_8580", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8583 = register("field_8583", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8588 = register("field_8588", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8600 = register("field_8600", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8602 = register("field_8602", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8603 = register("field_8603", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8611 = register("field_8611", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8620 = register("field_8620", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8621 = register("field_8621", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8650 = register("field_8650", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8654 = register("field_8654", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8659 = register("field_8659", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8664 = register("field_8664", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8673 = register("field_8673", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8683 = register("field_8683", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8686 = register("field_8686", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8687 = register("field_8687", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8695 = register("field_8695", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8713 = register("field_8713", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8725 = register("field_8725", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8733 = register("field_8733", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8745 = register("field_8745", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8746 = register("field_8746", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8759 = register("field_8759", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8773 = register("field_8773", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8787 = register("field_8787", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8793 = register("field_8793", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8797 = register("field_8797", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8819 = register("field_8819", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8831 = register("field_8831", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8850 = register("field_8850", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8858 = register("field_8858", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8860 = register("field_8860", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8872 = register("field_8872", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8875 = register("field_8875", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8407 = register("paper", new class_1792(new class_1792.class_1793()));
    /**
     * Vanilla registers barrier and structure_void as block items of their blocks, and gives
     * barrier epic rarity. Here both are plain class_1792 items with default settings, so they
     * place nothing and are not in class_1747's block map.
     */
    public static final class_1792 field_8077 = register("barrier", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8615 = register("structure_void", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8803 = register("egg", new class_1792(new class_1792.class_1793().method_7889(16)));

    static {
        // Vanilla exposes these three items as public fields. Here they are only registered, so
        // code can reach them only by looking up their ids in the item registry.
        register("raw_iron", new class_1792(new class_1792.class_1793()));
        register("iron_ingot", new class_1792(new class_1792.class_1793()));
        register("iron_nugget", new class_1792(new class_1792.class_1793()));
    }

    public static final class_1792 field_8529 = register("field_8529", new class_1792(new class_1792.class_1793()));

    /** Loads the vanilla items into the registry. */
    static void bootstrap() {
    }

    public static final class_1792 field_8575 = register("field_8575", new class_1792(new class_1792.class_1793()));

    // Added for the Pokédex location icons.
    public static final class_1792 field_8566 = register("field_8566", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8557 = register("field_8557", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8668 = register("field_8668", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_30904 = register("field_30904", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27051 = register("field_27051", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8121 = register("field_8121", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8550 = register("field_8550", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8777 = register("field_8777", new class_1792(new class_1792.class_1793()));
    /**
     * The vanilla trident stacks to one and wears out after 250 uses. Here it takes default
     * settings: it stacks to 64 and has a max damage of 0, so class_1799.method_7970 never wears
     * it. The vanilla spyglass on the next line also stacks to one, but here it stacks to 64.
     */
    public static final class_1792 field_8547 = register("trident", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27070 = register("spyglass", new class_1792(new class_1792.class_1793()));
    // Added for the snowball mixin.
    public static final class_1792 field_8543 = register("snowball", new class_1792(new class_1792.class_1793().method_7889(16)));
    // Added for the cape and elytra layers (the mod does not say its id).
    public static final class_1792 field_8833 = register("field_8833", new class_1792(new class_1792.class_1793()));
}
