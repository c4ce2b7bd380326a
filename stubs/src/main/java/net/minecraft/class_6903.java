// Stand-in for Minecraft's class_6903 (a data format that can look up registry entries): only
// what the mod's calls need. It reads as the format it wraps.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    public class_6903(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object toPlain(T input) {
        return delegate.toPlain(input);
    }

    @Override
    public T fromPlain(Object data) {
        return delegate.fromPlain(data);
    }
}
