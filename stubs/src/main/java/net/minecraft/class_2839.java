// Stand-in for Minecraft's class_2839 (a chunk still being generated): only the members this mod calls.
package net.minecraft;

public class class_2839 extends class_2791 {
    private class_2806 status;

    /** A generating chunk of the world at the step. */
    public class_2839(class_1937 level, int x, int z, class_2806 status) {
        super(level, x, z);
        this.status = status;
    }

    @Override
    public class_2806 method_12009() {
        return status;
    }

    // Added for the Ultra portal preview: a generating chunk built from its sections, outside any world.
    private class_2826[] sections;
    private class_5539 heights;

    public class_2839(class_1923 pos, class_2843 upgradeData, class_2826[] sections, class_4296<class_2248> blockTicks,
                      class_4296<class_3611> fluidTicks, class_5539 heights, class_2378<class_1959> biomes, Object blendingData) {
        super(null, pos.field_9181, pos.field_9180);
        this.status = class_2806.field_12798;
        this.sections = sections;
        this.heights = heights;
        this.field_44708 = new class_8528();
    }

    @Override
    public class_2826[] method_12006() {
        return sections != null ? sections : super.method_12006();
    }
}
