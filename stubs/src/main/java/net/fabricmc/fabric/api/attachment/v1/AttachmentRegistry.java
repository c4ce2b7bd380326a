// Stand-in for Fabric API's AttachmentRegistry (creates the kinds of attached data): only the members this mod
// calls.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.class_2960;

public final class AttachmentRegistry {
    private AttachmentRegistry() {
    }

    /** A kind of data saved with its target through the codec. */
    public static <A> AttachmentType<A> createPersistent(class_2960 id, Codec<A> codec) {
        return new AttachmentType<>(id, codec);
    }
}
