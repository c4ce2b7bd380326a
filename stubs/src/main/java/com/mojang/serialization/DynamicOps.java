// Stand-in for Mojang DataFixerUpper's DynamicOps (one data format codecs read and write, such as
// JSON or NBT): only the members this mod calls. A format turns its values into the plain Java data
// the stand-in codecs use (numbers, strings, lists and maps) and back.
package com.mojang.serialization;

public interface DynamicOps<T> {
    /** The value as plain data. */
    Object toPlain(T input);

    /** Plain data as a value of this format. */
    T fromPlain(Object data);
}
