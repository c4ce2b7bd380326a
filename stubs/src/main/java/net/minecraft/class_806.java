// Stand-in for Minecraft's class_806 (an item model's overrides: models chosen by item properties):
// only the members this mod calls.
package net.minecraft;

public class class_806 {
    /** The property ids the overrides test. */
    public final class_2960[] field_28793;
    /** The overrides, in order. */
    public final class_5827[] field_28792;

    public class_806(class_2960[] properties, class_5827[] overrides) {
        this.field_28793 = properties;
        this.field_28792 = overrides;
    }

    /** One override: the model used when every threshold is met. */
    public static class class_5827 {
        public final float[] thresholds;
        public final class_1087 model;

        public class_5827(float[] thresholds, class_1087 model) {
            this.thresholds = thresholds;
            this.model = model;
        }
    }

    /** The model for the stack: the last override whose thresholds the property values meet, else the given model. */
    public class_1087 method_3495(class_1087 model, class_1799 stack, class_638 level, class_1309 entity, int seed) {
        float[] values = new float[field_28793.length];
        for (int i = 0; i < values.length; i++) {
            class_1800 property = class_5272.method_27878(stack, field_28793[i]);
            values[i] = property == null ? Float.NEGATIVE_INFINITY : property.call(stack, level, entity, seed);
        }
        class_1087 chosen = model;
        for (class_5827 override : field_28792) {
            boolean met = true;
            for (int i = 0; i < values.length && met; i++) {
                met = values[i] >= override.thresholds[i];
            }
            if (met) chosen = override.model;
        }
        return chosen;
    }
}
