// Stand-in for Minecraft's class_1921 (a render layer): only the members this mod calls.
package net.minecraft;

public class class_1921 extends class_4668 {
    private static final class_1921 LINES = new class_1921("lines");
    private static final class_1921 DEBUG_FILLED_BOX = new class_1921("debug_filled_box");

    private final String name;

    private class_1921(String name) {
        super(name);
        this.name = name;
    }

    /** Lines. */
    public static class_1921 method_23594() {
        return LINES;
    }

    /** Filled boxes. */
    public static class_1921 method_49047() {
        return DEBUG_FILLED_BOX;
    }

    @Override
    public String toString() {
        return name;
    }

    private static final class_1921 GUI = new class_1921("gui");

    /** The layer for plain coloured GUI geometry. */
    public static class_1921 method_51784() {
        return GUI;
    }

    private static final class_1921 GUI_TRIANGLE_FAN = new class_1921("gui_triangle_fan");

    /** The layer for GUI triangle fans. */
    public static class_1921 method_51785() {
        return GUI_TRIANGLE_FAN;
    }

    private static final java.util.Map<class_2960, class_1921> ENTITY_CUTOUT_NO_CULL = new java.util.HashMap<>();

    /** The layer for an entity model with this texture, drawn cut out and from both sides. */
    public static class_1921 method_23576(class_2960 texture) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, t -> new class_1921("entity_cutout_no_cull:" + t));
    }

    private static final java.util.Map<String, class_1921> ITEM_LAYERS = new java.util.HashMap<>();

    /** The layer an item stack is drawn in (the host reads its name). */
    static class_1921 itemLayer(class_1799 stack) {
        return ITEM_LAYERS.computeIfAbsent(String.valueOf(stack), s -> new class_1921("item:" + s));
    }

    private static final java.util.Map<class_2960, class_1921> TEXTURED = new java.util.HashMap<>();

    /** The entity layer drawing this texture, one per texture. */
    public static class_1921 method_23028(class_2960 texture) {
        return TEXTURED.computeIfAbsent(texture, id -> new class_1921("entity_textured:" + id));
    }

    private static final class_1921 CUTOUT_MIPPED = new class_1921("cutout_mipped");
    private static final class_1921 CUTOUT = new class_1921("cutout");
    private static final class_1921 TRANSLUCENT = new class_1921("translucent");

    /** The cut-out layer with mipmaps. */
    public static class_1921 method_23579() {
        return CUTOUT_MIPPED;
    }

    /** The cut-out layer. */
    public static class_1921 method_23581() {
        return CUTOUT;
    }

    /** The translucent layer. */
    public static class_1921 method_23583() {
        return TRANSLUCENT;
    }

    private static final class_1921 GUI_OVERLAY = new class_1921("gui_overlay");

    /** The layer for GUI geometry drawn over the rest. */
    public static class_1921 method_51786() {
        return GUI_OVERLAY;
    }

    private static final java.util.Map<class_2960, class_1921> ENTITY_MODEL = new java.util.HashMap<>();

    /** The entity-model layer drawing this texture (a player skin), one per texture. */
    public static class_1921 method_23578(class_2960 texture) {
        return ENTITY_MODEL.computeIfAbsent(texture, id -> new class_1921("entity_model:" + id));
    }

    // Added for the Entralink world display boards: layers built from a vertex format and phases.
    /** A layer named and built from the format, draw mode, buffer size and phases (kept by name). */
    public static class_1921 method_24049(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
                                          boolean crumbling, boolean translucent, class_4688 phases) {
        return new class_1921(name);
    }

    /** The render phases of a layer. */
    public static final class class_4688 {
        private final java.util.List<class_4668> phases;

        private class_4688(java.util.List<class_4668> phases) {
            this.phases = phases;
        }

        /** Starts a set of phases. */
        public static class_4689 method_23598() {
            return new class_4689();
        }

        /** Collects the phases of a layer. */
        public static final class class_4689 {
            private final java.util.List<class_4668> phases = new java.util.ArrayList<>();

            private class_4689 add(class_4668 phase) {
                phases.add(phase);
                return this;
            }

            /** The shader program. */
            public class_4689 method_34578(class_4668 phase) { return add(phase); }
            /** The texture. */
            public class_4689 method_34577(class_4668 phase) { return add(phase); }
            /** The transparency. */
            public class_4689 method_23615(class_4668 phase) { return add(phase); }
            /** The lightmap. */
            public class_4689 method_23608(class_4668 phase) { return add(phase); }
            /** The overlay. */
            public class_4689 method_23604(class_4668 phase) { return add(phase); }
            /** The cull. */
            public class_4689 method_23603(class_4668 phase) { return add(phase); }
            /** The depth test. */
            public class_4689 method_23616(class_4668 phase) { return add(phase); }
            /** The layering. */
            public class_4689 method_23607(class_4668 phase) { return add(phase); }
            /** The overlay colour. */
            public class_4689 method_23611(class_4668 phase) { return add(phase); }

            /** The phases, with or without an outline. */
            public class_4688 method_23617(boolean outline) {
                return new class_4688(java.util.List.copyOf(phases));
            }
        }
    }

    // Added for the Pokemon batcher (render.pokemon): more entity layers by texture, and the layer's
    // own setup, format and draw (GL, nothing happens here).
    private static final java.util.Map<String, class_1921> BY_TEXTURE = new java.util.HashMap<>();

    private static class_1921 byTexture(String kind, class_2960 texture) {
        return BY_TEXTURE.computeIfAbsent(kind + ":" + texture, class_1921::new);
    }

    /** The emissive (eyes) layer of a texture. */
    public static class_1921 method_23026(class_2960 texture) {
        return byTexture("eyes", texture);
    }

    /** The translucent entity layer of a texture. */
    public static class_1921 method_23580(class_2960 texture) {
        return byTexture("entity_translucent", texture);
    }

    // Added for the cape layer.
    /** The solid entity layer of a texture. */
    public static class_1921 method_23572(class_2960 texture) {
        return byTexture("entity_solid", texture);
    }

    /** The armor cutout layer of a texture, without culling. */
    public static class_1921 method_25448(class_2960 texture) {
        return byTexture("armor_cutout_no_cull", texture);
    }

    /** Sets up the layer's GL state: does nothing here. */
    public void method_23516() {
    }

    /** Clears the layer's GL state: does nothing here. */
    public void method_23518() {
    }

    /** The layer's vertex format. */
    public class_293 method_23031() {
        return class_290.field_1580;
    }

    /** The layer's draw mode. */
    public class_293.class_5596 method_23033() {
        return class_293.class_5596.field_27382;
    }

    /** Draws a built mesh with the layer: GL, nothing is drawn here. */
    public void method_60895(class_9801 mesh) {
    }

    // Added for the Ultra portal terrain: the solid block layer.
    private static final class_1921 SOLID = new class_1921("solid");

    public static class_1921 method_23577() {
        return SOLID;
    }
}
