// Stand-in for Minecraft's class_9135 (stream codecs for plain values): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class class_9135 {
    private class_9135() {
    }

    /** Turns a codec into one for a list of at most maxSize values: a var-int size, then each value. */
    public static <B extends class_2540, V> Function<class_9139<B, V>, class_9139<B, List<V>>> method_58000(int maxSize) {
        return codec -> class_9139.method_56437((buf, values) -> {
            // The list and string limits in this stub throw IllegalArgumentException, unlike
            // Minecraft, whose codecs throw netty's EncoderException when writing and
            // DecoderException when reading.
            if (values.size() > maxSize) throw new IllegalArgumentException("List too long: " + values.size() + " > " + maxSize);
            buf.method_10804(values.size());
            for (V value : values) codec.encode(buf, value);
        }, buf -> {
            int size = buf.method_10816();
            if (size > maxSize) throw new IllegalArgumentException("List too long: " + size + " > " + maxSize);
            List<V> values = new ArrayList<>();
            for (int i = 0; i < size; i++) values.add(codec.decode(buf));
            return values;
        });
    }

    /** Writes a var-int on a plain buffer. */
    private static void writeVarInt(io.netty.buffer.ByteBuf buf, int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    private static int readVarInt(io.netty.buffer.ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public static final class_9139<io.netty.buffer.ByteBuf, Boolean> field_48547 = class_9139.method_56437(
            io.netty.buffer.ByteBuf::writeBoolean, io.netty.buffer.ByteBuf::readBoolean);
    public static final class_9139<io.netty.buffer.ByteBuf, Integer> field_48550 = class_9139.method_56437(
            class_9135::writeVarInt, class_9135::readVarInt);
    public static final class_9139<io.netty.buffer.ByteBuf, Float> field_48552 = class_9139.method_56437(
            io.netty.buffer.ByteBuf::writeFloat, io.netty.buffer.ByteBuf::readFloat);
    public static final class_9139<io.netty.buffer.ByteBuf, String> field_48554 = method_56364(32767);

    /** A UTF-8 string of at most maxLength characters: a var-int byte count, then the bytes. */
    public static class_9139<io.netty.buffer.ByteBuf, String> method_56364(int maxLength) {
        return class_9139.method_56437((buf, value) -> {
            if (value.length() > maxLength) throw new IllegalArgumentException("String too long: " + value.length() + " > " + maxLength);
            byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            byte[] bytes = new byte[readVarInt(buf)];
            buf.readBytes(bytes);
            String value = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
            if (value.length() > maxLength) throw new IllegalArgumentException("String too long: " + value.length() + " > " + maxLength);
            return value;
        });
    }
}
