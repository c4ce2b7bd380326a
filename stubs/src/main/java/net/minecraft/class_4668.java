// Stand-in for Minecraft's class_4668 (a render phase of a layer): only the members this mod names.
package net.minecraft;

public class class_4668 {
    private final String name;

    protected class_4668(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class_4668 field_42517 = new class_4668("position_color_lightmap_program");
    public static final class_4668 field_29427 = new class_4668("position_color_tex_lightmap_program");
    public static final class_4668 field_21378 = new class_4668("no_texture");
    public static final class_4668 field_21370 = new class_4668("no_transparency");
    public static final class_4668 field_21364 = new class_4668("translucent_transparency");
    public static final class_4668 field_21383 = new class_4668("enable_lightmap");
    public static final class_4668 field_21348 = new class_4668("enable_overlay");
    public static final class_4668 field_21349 = new class_4668("lequal_depth_test");
    public static final class_4668 field_21345 = new class_4668("disable_culling");
    public static final class_4668 field_21353 = new class_4668("view_offset_z_layering");

    /** The texture phase: one texture, blurred or not, mipmapped or not. */
    public static class class_4683 extends class_4668 {
        public class_4683(class_2960 texture, boolean blur, boolean mipmap) {
            super("texture:" + texture);
        }
    }

    // Added for the Pokemon render types (render.DeltaRenderTypes, render.pokemon.GpuSkinning).
    public static final class_4668 field_38344 = new class_4668("entity_translucent_emissive_program");
    public static final class_4668 field_29407 = new class_4668("entity_translucent_program");
    public static final class_4668 field_29451 = new class_4668("entity_cutout_program");
    public static final class_4668 field_21344 = new class_4668("enable_culling");
    public static final class_4668 field_21385 = new class_4668("enable_overlay_color");

    /** The shader phase: the program the supplier hands out when the layer is set up. */
    public static class class_5942 extends class_4668 {
        private final java.util.function.Supplier<class_5944> shader;

        public class_5942(java.util.function.Supplier<class_5944> shader) {
            super("shader");
            this.shader = shader;
        }
    }
    // Added for the distortion dome.
    public static final class_4668 field_29446 = new class_4668("entity_translucent_emissive_program");
    public static final class_4668 field_21350 = new class_4668("color_mask");
}
