// Stand-in for Minecraft's class_1292 (status effect helpers): only the members this mod calls.
package net.minecraft;

public final class class_1292 {
    private class_1292() {
    }

    /** The effect's remaining time as minutes:seconds, its ticks scaled by the multiplier at the tick rate. */
    public static class_2561 method_5577(class_1293 effect, float multiplier, float ticksPerSecond) {
        int seconds = (int) (effect.method_5584() * multiplier / ticksPerSecond);
        return class_2561.method_43470(String.format("%d:%02d", seconds / 60, seconds % 60));
    }
}
