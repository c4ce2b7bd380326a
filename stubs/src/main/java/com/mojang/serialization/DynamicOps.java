// Stand-in for Mojang DataFixerUpper's DynamicOps (a data format a codec reads): only what the
// mod's calls need. Codecs here read plain Java objects, so a format hands its value on as it is.
package com.mojang.serialization;

public interface DynamicOps<T> {
    /** The value as the plain data a codec reads. */
    default Object plain(T input) {
        return input;
    }
}
