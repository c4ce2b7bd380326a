// Stand-in for Minecraft's class_3999 (how a particle's sprite is drawn: its sheet): only the members this mod calls.
package net.minecraft;

public final class class_3999 {
    /** The translucent particle sheet. */
    public static final class_3999 field_17829 = new class_3999("particle_sheet_translucent");
    /** Drawn nowhere. */
    public static final class_3999 field_17832 = new class_3999("no_render");

    private final String name;

    private class_3999(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
