// Stand-in for Minecraft's class_3448 (a kind of statistic): only the members this mod calls.
package net.minecraft;

public final class class_3448<T> {
    public class_3445<T> method_14956(T value) {
        return new class_3445<>(this, value);
    }
}
