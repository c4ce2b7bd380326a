// Stand-in for Minecraft's class_2540 (the packet buffer): only the members this mod calls.
// It wraps a Netty ByteBuf and reads and writes bytes for real, as the game's buffer does.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Wraps a Netty buffer and forwards every ByteBuf call to it; the game's codec methods above those
 * calls read and write real bytes in the game's layout, apart from the string checks and toString
 * noted below.
 */
public class class_2540 extends ByteBuf {
    protected final ByteBuf source;

    public class_2540(ByteBuf source) {
        this.source = source;
    }

    // ---- Minecraft's own members ----

    public int method_10816() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public long method_10792() {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            b = readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public String method_19772() {
        return method_10800(32767);
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        // The game's buffer throws a DecoderException here, and it also rejects a length larger
        // than the readable bytes and a decoded string of more than maxLength characters; this
        // stub checks only the byte bound and the sign, throws a plain RuntimeException, and
        // leaves a short buffer to the IndexOutOfBoundsException that Netty's readBytes throws.
        if (length > maxLength * 3) throw new RuntimeException("String too long: " + length);
        if (length < 0) throw new RuntimeException("Negative string length");
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public class_2540 method_10814(String value) {
        return method_10788(value, 32767);
    }

    public class_2540 method_10788(String value, int maxLength) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The game's buffer first rejects a string of more than maxLength characters, then checks
        // the UTF-8 byte count, and throws an EncoderException in both cases; this stub checks
        // only the byte count against maxLength times three and throws a plain RuntimeException.
        if (bytes.length > maxLength * 3) throw new RuntimeException("String too long: " + bytes.length);
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    public class_2540 method_10797(UUID value) {
        writeLong(value.getMostSignificantBits());
        writeLong(value.getLeastSignificantBits());
        return this;
    }

    public class_2960 method_10810() {
        return class_2960.method_60654(method_19772());
    }

    public class_2540 method_10812(class_2960 id) {
        return method_10814(id.toString());
    }

    public <T extends Enum<T>> T method_10818(Class<T> type) {
        return type.getEnumConstants()[method_10816()];
    }

    public class_2540 method_10817(Enum<?> value) {
        return method_10804(value.ordinal());
    }

    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }

    public class_2540 method_53002(int value) {
        writeInt(value);
        return this;
    }

    public class_2540 method_52974(long value) {
        writeLong(value);
        return this;
    }

    public class_2540 method_52941(float value) {
        writeFloat(value);
        return this;
    }

    public class_2540 method_52940(double value) {
        writeDouble(value);
        return this;
    }

    public class_2540 method_52997(int value) {
        writeByte(value);
        return this;
    }

    public class_2540 method_52998(int value) {
        writeShort(value);
        return this;
    }

    /** Writes the size as a var-int, then each element with the writer. */
    public <T> void method_34062(java.util.Collection<T> collection, java.util.function.BiConsumer<? super class_2540, T> writer) {
        method_10804(collection.size());
        for (T element : collection) writer.accept(this, element);
    }

    /** Reads a var-int size, then that many elements with the reader. */
    public <T> java.util.List<T> method_34066(java.util.function.Function<? super class_2540, T> reader) {
        int size = method_10816();
        java.util.List<T> list = new java.util.ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(reader.apply(this));
        return list;
    }

    /** Reads a var-int size, then that many elements with the reader into a collection made for that size. */
    public <T, C extends java.util.Collection<T>> C method_34068(java.util.function.IntFunction<C> factory, java.util.function.Function<? super class_2540, T> reader) {
        int size = method_10816();
        C collection = factory.apply(size);
        for (int i = 0; i < size; i++) collection.add(reader.apply(this));
        return collection;
    }

    /** A collection factory that refuses a size above max before anything is made. */
    public static <T> java.util.function.IntFunction<T> method_37453(java.util.function.IntFunction<T> factory, int max) {
        return size -> {
            if (size > max) throw new RuntimeException("Value " + size + " is larger than limit " + max);
            return factory.apply(size);
        };
    }

    /** Writes the size as a var-int, then each key and value. */
    public <K, V> void method_34063(java.util.Map<K, V> map, java.util.function.BiConsumer<? super class_2540, K> keyWriter, java.util.function.BiConsumer<? super class_2540, V> valueWriter) {
        method_10804(map.size());
        map.forEach((key, value) -> {
            keyWriter.accept(this, key);
            valueWriter.accept(this, value);
        });
    }

    /** Reads a var-int size, then that many keys and values. */
    public <K, V> java.util.Map<K, V> method_34067(java.util.function.Function<? super class_2540, K> keyReader, java.util.function.Function<? super class_2540, V> valueReader) {
        int size = method_10816();
        java.util.Map<K, V> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            K key = keyReader.apply(this);
            map.put(key, valueReader.apply(this));
        }
        return map;
    }

    /** A presence flag, then the value with the writer when it is not null. */
    public <T> void method_43826(@org.jetbrains.annotations.Nullable T value, java.util.function.BiConsumer<? super class_2540, T> writer) {
        writeBoolean(value != null);
        if (value != null) writer.accept(this, value);
    }

    /** Reads a presence flag, then the value with the reader, or null. */
    public <T> T method_43827(java.util.function.Function<? super class_2540, T> reader) {
        return readBoolean() ? reader.apply(this) : null;
    }

    /** A var-int length, then the bytes. */
    public class_2540 method_10813(byte[] bytes) {
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** Reads a var-int length (at most maxSize), then that many bytes. */
    public byte[] method_10803(int maxSize) {
        int length = method_10816();
        if (length < 0 || length > maxSize) throw new RuntimeException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return bytes;
    }

    /** A block position packed into one long. */
    public class_2338 method_10811() {
        return method_56335(this);
    }

    public class_2540 method_10807(class_2338 pos) {
        method_56336(this, pos);
        return this;
    }

    public static class_2338 method_56335(ByteBuf buf) {
        return class_2338.method_10092(buf.readLong());
    }

    public static void method_56336(ByteBuf buf, class_2338 pos) {
        buf.writeLong(pos.method_10063());
    }

    /** A UUID as two longs: the most, then the least significant bits. */
    public static void method_56337(ByteBuf buf, UUID value) {
        buf.writeLong(value.getMostSignificantBits());
        buf.writeLong(value.getLeastSignificantBits());
    }

    public static UUID method_56344(ByteBuf buf) {
        return new UUID(buf.readLong(), buf.readLong());
    }

    /** Three floats: x, y, z. */
    public org.joml.Vector3f method_49069() {
        return new org.joml.Vector3f(readFloat(), readFloat(), readFloat());
    }

    /** A compound tag, or null (written as an end tag). */
    public class_2540 method_10794(class_2487 nbt) {
        if (nbt == null) {
            writeByte(0);
        } else {
            writeByte(10);
            nbt.write(this);
        }
        return this;
    }

    public class_2487 method_10798() {
        byte type = readByte();
        if (type == 0) return null;
        if (type != 10) throw new RuntimeException("Root tag must be a compound tag, was " + type);
        return class_2487.read(this);
    }

    /** Four floats: x, y, z, w. */
    public org.joml.Quaternionf method_49070() {
        return new org.joml.Quaternionf(readFloat(), readFloat(), readFloat(), readFloat());
    }

    public void method_49067(org.joml.Quaternionfc rotation) {
        writeFloat(rotation.x());
        writeFloat(rotation.y());
        writeFloat(rotation.z());
        writeFloat(rotation.w());
    }

    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int decrement) { return source.release(decrement); }
    /**
     * This stub wraps the source's text in a label, unlike the game's buffer, which returns the
     * wrapped buffer's own toString.
     */
    @Override public String toString() { return "class_2540(" + source + ")"; }
    @Override public boolean equals(Object other) { return source.equals(other); }
    @Override public int hashCode() { return source.hashCode(); }

    // ---- ByteBuf, delegated to the wrapped buffer ----
    @Override public int capacity() { return source.capacity(); }
    @Override public io.netty.buffer.ByteBuf capacity(int a0) { source.capacity(a0); return this; }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public io.netty.buffer.ByteBufAllocator alloc() { return source.alloc(); }
    @Override public java.nio.ByteOrder order() { return source.order(); }
    @Override public io.netty.buffer.ByteBuf order(java.nio.ByteOrder a0) { return source.order(a0); }
    @Override public io.netty.buffer.ByteBuf unwrap() { return source.unwrap(); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public io.netty.buffer.ByteBuf asReadOnly() { return source.asReadOnly(); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public io.netty.buffer.ByteBuf readerIndex(int a0) { source.readerIndex(a0); return this; }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public io.netty.buffer.ByteBuf writerIndex(int a0) { source.writerIndex(a0); return this; }
    @Override public io.netty.buffer.ByteBuf setIndex(int a0, int a1) { source.setIndex(a0, a1); return this; }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int a0) { return source.isReadable(a0); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int a0) { return source.isWritable(a0); }
    @Override public io.netty.buffer.ByteBuf clear() { source.clear(); return this; }
    @Override public io.netty.buffer.ByteBuf markReaderIndex() { source.markReaderIndex(); return this; }
    @Override public io.netty.buffer.ByteBuf resetReaderIndex() { source.resetReaderIndex(); return this; }
    @Override public io.netty.buffer.ByteBuf markWriterIndex() { source.markWriterIndex(); return this; }
    @Override public io.netty.buffer.ByteBuf resetWriterIndex() { source.resetWriterIndex(); return this; }
    @Override public io.netty.buffer.ByteBuf discardReadBytes() { source.discardReadBytes(); return this; }
    @Override public io.netty.buffer.ByteBuf discardSomeReadBytes() { source.discardSomeReadBytes(); return this; }
    @Override public io.netty.buffer.ByteBuf ensureWritable(int a0) { source.ensureWritable(a0); return this; }
    @Override public int ensureWritable(int a0, boolean a1) { return source.ensureWritable(a0, a1); }
    @Override public boolean getBoolean(int a0) { return source.getBoolean(a0); }
    @Override public byte getByte(int a0) { return source.getByte(a0); }
    @Override public short getUnsignedByte(int a0) { return source.getUnsignedByte(a0); }
    @Override public short getShort(int a0) { return source.getShort(a0); }
    @Override public short getShortLE(int a0) { return source.getShortLE(a0); }
    @Override public int getUnsignedShort(int a0) { return source.getUnsignedShort(a0); }
    @Override public int getUnsignedShortLE(int a0) { return source.getUnsignedShortLE(a0); }
    @Override public int getMedium(int a0) { return source.getMedium(a0); }
    @Override public int getMediumLE(int a0) { return source.getMediumLE(a0); }
    @Override public int getUnsignedMedium(int a0) { return source.getUnsignedMedium(a0); }
    @Override public int getUnsignedMediumLE(int a0) { return source.getUnsignedMediumLE(a0); }
    @Override public int getInt(int a0) { return source.getInt(a0); }
    @Override public int getIntLE(int a0) { return source.getIntLE(a0); }
    @Override public long getUnsignedInt(int a0) { return source.getUnsignedInt(a0); }
    @Override public long getUnsignedIntLE(int a0) { return source.getUnsignedIntLE(a0); }
    @Override public long getLong(int a0) { return source.getLong(a0); }
    @Override public long getLongLE(int a0) { return source.getLongLE(a0); }
    @Override public char getChar(int a0) { return source.getChar(a0); }
    @Override public float getFloat(int a0) { return source.getFloat(a0); }
    @Override public double getDouble(int a0) { return source.getDouble(a0); }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1) { source.getBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) { source.getBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) { source.getBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, byte[] a1) { source.getBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) { source.getBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, java.nio.ByteBuffer a1) { source.getBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf getBytes(int a0, java.io.OutputStream a1, int a2) throws java.io.IOException { source.getBytes(a0, a1, a2); return this; }
    @Override public int getBytes(int a0, java.nio.channels.GatheringByteChannel a1, int a2) throws java.io.IOException { return source.getBytes(a0, a1, a2); }
    @Override public int getBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return source.getBytes(a0, a1, a2, a3); }
    @Override public java.lang.CharSequence getCharSequence(int a0, int a1, java.nio.charset.Charset a2) { return source.getCharSequence(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf setBoolean(int a0, boolean a1) { source.setBoolean(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setByte(int a0, int a1) { source.setByte(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setShort(int a0, int a1) { source.setShort(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setShortLE(int a0, int a1) { source.setShortLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setMedium(int a0, int a1) { source.setMedium(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setMediumLE(int a0, int a1) { source.setMediumLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setInt(int a0, int a1) { source.setInt(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setIntLE(int a0, int a1) { source.setIntLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setLong(int a0, long a1) { source.setLong(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setLongLE(int a0, long a1) { source.setLongLE(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setChar(int a0, int a1) { source.setChar(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setFloat(int a0, float a1) { source.setFloat(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setDouble(int a0, double a1) { source.setDouble(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1) { source.setBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2) { source.setBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, io.netty.buffer.ByteBuf a1, int a2, int a3) { source.setBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, byte[] a1) { source.setBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) { source.setBytes(a0, a1, a2, a3); return this; }
    @Override public io.netty.buffer.ByteBuf setBytes(int a0, java.nio.ByteBuffer a1) { source.setBytes(a0, a1); return this; }
    @Override public int setBytes(int a0, java.io.InputStream a1, int a2) throws java.io.IOException { return source.setBytes(a0, a1, a2); }
    @Override public int setBytes(int a0, java.nio.channels.ScatteringByteChannel a1, int a2) throws java.io.IOException { return source.setBytes(a0, a1, a2); }
    @Override public int setBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return source.setBytes(a0, a1, a2, a3); }
    @Override public io.netty.buffer.ByteBuf setZero(int a0, int a1) { source.setZero(a0, a1); return this; }
    @Override public int setCharSequence(int a0, java.lang.CharSequence a1, java.nio.charset.Charset a2) { return source.setCharSequence(a0, a1, a2); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public short readShort() { return source.readShort(); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public char readChar() { return source.readChar(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public io.netty.buffer.ByteBuf readBytes(int a0) { return source.readBytes(a0); }
    @Override public io.netty.buffer.ByteBuf readSlice(int a0) { return source.readSlice(a0); }
    @Override public io.netty.buffer.ByteBuf readRetainedSlice(int a0) { return source.readRetainedSlice(a0); }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0) { source.readBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1) { source.readBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) { source.readBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(byte[] a0) { source.readBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(byte[] a0, int a1, int a2) { source.readBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(java.nio.ByteBuffer a0) { source.readBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException { source.readBytes(a0, a1); return this; }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException { return source.readBytes(a0, a1); }
    @Override public java.lang.CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) { return source.readCharSequence(a0, a1); }
    @Override public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return source.readBytes(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf skipBytes(int a0) { source.skipBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeBoolean(boolean a0) { source.writeBoolean(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeByte(int a0) { source.writeByte(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeShort(int a0) { source.writeShort(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeShortLE(int a0) { source.writeShortLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeMedium(int a0) { source.writeMedium(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeMediumLE(int a0) { source.writeMediumLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeInt(int a0) { source.writeInt(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeIntLE(int a0) { source.writeIntLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeLong(long a0) { source.writeLong(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeLongLE(long a0) { source.writeLongLE(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeChar(int a0) { source.writeChar(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeFloat(float a0) { source.writeFloat(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeDouble(double a0) { source.writeDouble(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0) { source.writeBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1) { source.writeBytes(a0, a1); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf a0, int a1, int a2) { source.writeBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(byte[] a0) { source.writeBytes(a0); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(byte[] a0, int a1, int a2) { source.writeBytes(a0, a1, a2); return this; }
    @Override public io.netty.buffer.ByteBuf writeBytes(java.nio.ByteBuffer a0) { source.writeBytes(a0); return this; }
    @Override public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException { return source.writeBytes(a0, a1); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException { return source.writeBytes(a0, a1); }
    @Override public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return source.writeBytes(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf writeZero(int a0) { source.writeZero(a0); return this; }
    @Override public int writeCharSequence(java.lang.CharSequence a0, java.nio.charset.Charset a1) { return source.writeCharSequence(a0, a1); }
    @Override public int indexOf(int a0, int a1, byte a2) { return source.indexOf(a0, a1, a2); }
    @Override public int bytesBefore(byte a0) { return source.bytesBefore(a0); }
    @Override public int bytesBefore(int a0, byte a1) { return source.bytesBefore(a0, a1); }
    @Override public int bytesBefore(int a0, int a1, byte a2) { return source.bytesBefore(a0, a1, a2); }
    @Override public int forEachByte(io.netty.util.ByteProcessor a0) { return source.forEachByte(a0); }
    @Override public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) { return source.forEachByte(a0, a1, a2); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor a0) { return source.forEachByteDesc(a0); }
    @Override public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) { return source.forEachByteDesc(a0, a1, a2); }
    @Override public io.netty.buffer.ByteBuf copy() { return source.copy(); }
    @Override public io.netty.buffer.ByteBuf copy(int a0, int a1) { return source.copy(a0, a1); }
    @Override public io.netty.buffer.ByteBuf slice() { return source.slice(); }
    @Override public io.netty.buffer.ByteBuf retainedSlice() { return source.retainedSlice(); }
    @Override public io.netty.buffer.ByteBuf slice(int a0, int a1) { return source.slice(a0, a1); }
    @Override public io.netty.buffer.ByteBuf retainedSlice(int a0, int a1) { return source.retainedSlice(a0, a1); }
    @Override public io.netty.buffer.ByteBuf duplicate() { return source.duplicate(); }
    @Override public io.netty.buffer.ByteBuf retainedDuplicate() { return source.retainedDuplicate(); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public java.nio.ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public java.nio.ByteBuffer nioBuffer(int a0, int a1) { return source.nioBuffer(a0, a1); }
    @Override public java.nio.ByteBuffer internalNioBuffer(int a0, int a1) { return source.internalNioBuffer(a0, a1); }
    @Override public java.nio.ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public java.nio.ByteBuffer[] nioBuffers(int a0, int a1) { return source.nioBuffers(a0, a1); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public byte[] array() { return source.array(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public java.lang.String toString(java.nio.charset.Charset a0) { return source.toString(a0); }
    @Override public java.lang.String toString(int a0, int a1, java.nio.charset.Charset a2) { return source.toString(a0, a1, a2); }
    @Override public int compareTo(io.netty.buffer.ByteBuf a0) { return source.compareTo(a0); }
    @Override public io.netty.buffer.ByteBuf retain(int a0) { source.retain(a0); return this; }
    @Override public io.netty.buffer.ByteBuf retain() { source.retain(); return this; }
    @Override public io.netty.buffer.ByteBuf touch() { source.touch(); return this; }
    @Override public io.netty.buffer.ByteBuf touch(java.lang.Object a0) { source.touch(a0); return this; }

    /** Empties the buffer for writing again. */
    public class_2540 method_52931() {
        source.clear();
        return this;
    }

    // Added for the Ultra portal preview.
    /** Copies the bytes from the index into the array. */
    public class_2540 method_52952(int index, byte[] destination) {
        source.getBytes(index, destination);
        return this;
    }
}
