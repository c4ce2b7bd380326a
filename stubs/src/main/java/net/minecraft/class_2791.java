// Stand-in for Minecraft's class_2791 (a chunk, loaded or still generating): only the members this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

public abstract class class_2791 implements AttachmentTarget {
    private final class_1937 chunkLevel;
    private final int chunkX;
    private final int chunkZ;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final Map<class_3195, class_3449> starts = new LinkedHashMap<>();
    private boolean unsaved;

    protected class_2791(class_1937 level, int x, int z) {
        this.chunkLevel = level;
        this.chunkX = x;
        this.chunkZ = z;
    }

    public class_1923 method_12004() {
        return new class_1923(chunkX, chunkZ);
    }

    public class_2680 method_8320(class_2338 pos) {
        return chunkLevel.method_8320(pos);
    }

    public class_2826[] method_12006() {
        int count = (chunkLevel.method_31600() - chunkLevel.method_31607()) >> 4;
        class_2826[] sections = new class_2826[count];
        for (int i = 0; i < count; i++) sections[i] = new class_2826(chunkLevel, chunkX << 4, method_31604(i) << 4, chunkZ << 4);
        return sections;
    }

    public int method_31604(int index) {
        return (chunkLevel.method_31607() >> 4) + index;
    }

    /** Sets the state; returns the old one, or null when it was already the state. */
    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
        class_2680 old = chunkLevel.method_8320(pos);
        if (old == state) return null;
        chunkLevel.method_8652(pos, state, 0);
        return old;
    }

    /** Whether the chunk is being upgraded from an old version: never here. */
    public boolean method_39461() {
        return false;
    }

    /** The generation step the chunk has reached: a chunk of a world is full. */
    public class_2806 method_12009() {
        return class_2806.field_12803;
    }

    /** Marks the chunk as needing a save. */
    public void method_12008(boolean unsaved) {
        this.unsaved = unsaved;
    }

    /** Marks the chunk as changed, so it is saved. */
    public void method_51522() {
        this.unsaved = true;
    }

    /** Whether the chunk needs a save. */
    public boolean method_12044() {
        return unsaved;
    }

    /** The structures started in this chunk. */
    public Map<class_3195, class_3449> method_12179() {
        return starts;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A> A getAttached(AttachmentType<A> type) {
        return (A) attachments.get(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
    }

    /** The chunk's sky-light heights. */
    protected class_8528 field_44708;

    /** The lowest block y of the chunk: its world's. */
    public int method_31607() {
        return chunkLevel.method_31607();
    }

    /** The chunk's height in blocks: its world's. */
    public int method_31605() {
        return chunkLevel.method_31600() - chunkLevel.method_31607();
    }

    // Added for the Ultra portal preview.
    /** The chunk's sky-light heights. */
    public class_8528 method_12018() {
        return field_44708;
    }
}
