// Stand-in for Minecraft's class_2487 (a compound NBT tag): only the members this mod calls.
// Entries are kept by key; the packet buffer writes and reads them as typed name/value records.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 implements class_2520 {
    final Map<String, Object> entries = new LinkedHashMap<>();

    /** Writes each entry as a type byte, its name and its value, then an end byte. */
    void write(ByteBuf buf) {
        entries.forEach((key, value) -> {
            byte type = typeOf(value);
            buf.writeByte(type);
            writeUtf(buf, key);
            switch (type) {
                case 1 -> buf.writeByte((Byte) value);
                case 2 -> buf.writeShort((Short) value);
                case 3 -> buf.writeInt((Integer) value);
                case 4 -> buf.writeLong((Long) value);
                case 5 -> buf.writeFloat((Float) value);
                case 6 -> buf.writeDouble((Double) value);
                case 8 -> writeUtf(buf, (String) value);
                default -> ((class_2487) value).write(buf);
            }
        });
        buf.writeByte(0);
    }

    static class_2487 read(ByteBuf buf) {
        class_2487 tag = new class_2487();
        for (byte type = buf.readByte(); type != 0; type = buf.readByte()) {
            String key = readUtf(buf);
            Object value = switch (type) {
                case 1 -> buf.readByte();
                case 2 -> buf.readShort();
                case 3 -> buf.readInt();
                case 4 -> buf.readLong();
                case 5 -> buf.readFloat();
                case 6 -> buf.readDouble();
                case 8 -> readUtf(buf);
                case 10 -> read(buf);
                default -> throw new RuntimeException("Unknown tag type " + type);
            };
            tag.entries.put(key, value);
        }
        return tag;
    }

    private static byte typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Short) return 2;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof String) return 8;
        if (value instanceof int[]) return 11;
        return 10;
    }

    private static void writeUtf(ByteBuf buf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        buf.writeShort(bytes.length);
        buf.writeBytes(bytes);
    }

    private static String readUtf(ByteBuf buf) {
        byte[] bytes = new byte[buf.readUnsignedShort()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public void method_10567(String key, byte value) {
        entries.put(key, value);
    }

    /** The byte under a key, or 0. */
    public byte method_10571(String key) {
        return entries.get(key) instanceof Byte value ? value : 0;
    }

    /** Puts a tag (a compound or a list) under the key. */
    public void method_10566(String key, Object tag) {
        entries.put(key, tag);
    }

    /** The list under a key, or an empty list when there is none. */
    public class_2499 method_10554(String key, int type) {
        return entries.get(key) instanceof class_2499 value ? value : new class_2499();
    }

    public void method_10582(String key, String value) {
        entries.put(key, value);
    }

    /** The string under a key, or "" when there is none or it is no string. */
    public String method_10558(String key) {
        return entries.get(key) instanceof String value ? value : "";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    // Added for the spawner renderer.
    /** The keys. */
    public java.util.Set<String> method_10541() {
        return entries.keySet();
    }

    /** Whether the key holds a value of the numeric tag type (3 int, 4 long, ...). */
    public boolean method_10573(String key, int type) {
        return entries.containsKey(key) && typeOf(entries.get(key)) == type;
    }

    public void method_10569(String key, int value) {
        entries.put(key, value);
    }

    public int method_10550(String key) {
        return entries.get(key) instanceof Integer value ? value : 0;
    }

    public void method_10544(String key, long value) {
        entries.put(key, value);
    }

    public long method_10537(String key) {
        return entries.get(key) instanceof Long value ? value : 0L;
    }

    public void method_10548(String key, float value) {
        entries.put(key, value);
    }

    public float method_10583(String key) {
        return entries.get(key) instanceof Float value ? value : 0f;
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, (byte) (value ? 1 : 0));
    }

    public boolean method_10577(String key) {
        return entries.get(key) instanceof Byte value && value != 0;
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 value ? value : new class_2487();
    }

    public void method_10551(String key) {
        entries.remove(key);
    }

    /** The tag under the key, or null. */
    public class_2520 method_10580(String key) {
        if (entries.get(key) instanceof String text) return class_2519.method_23256(text);
        return entries.get(key) instanceof class_2520 tag ? tag : null;
    }

    /** Stores a long array under a key. */
    public void method_10564(String key, long[] value) {
        entries.put(key, value);
    }

    // Added for the shoulder check of the client's use key.
    /** Whether the compound holds no entries. */
    public boolean method_33133() {
        return entries.isEmpty();
    }

    // Added for the Aether infusion tints.
    /** The int array under the key, or an empty one. */
    public int[] method_10561(String key) {
        return entries.get(key) instanceof int[] value ? value : new int[0];
    }

    /** The byte array under a key, or an empty one. */
    public byte[] method_10547(String key) {
        return entries.get(key) instanceof byte[] value ? value : new byte[0];
    }

    /** Stores a byte array under a key. */
    public void method_10570(String key, byte[] value) {
        entries.put(key, value);
    }

    // Added for the item renderer mixin.
    @Override
    public byte method_10711() {
        return 10;
    }

    // Added for the host's part: an int array stored under a key (as the server writes item data).
    public void method_10539(String key, int[] value) {
        entries.put(key, value);
    }
}
