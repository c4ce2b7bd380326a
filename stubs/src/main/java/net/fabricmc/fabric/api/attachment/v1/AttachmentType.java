// Stand-in for Fabric API's AttachmentType (a kind of data attached to a chunk, entity or world): only the
// members this mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.class_2960;

public final class AttachmentType<A> {
    private final class_2960 identifier;
    private final Codec<A> persistenceCodec;

    AttachmentType(class_2960 identifier, Codec<A> persistenceCodec) {
        this.identifier = identifier;
        this.persistenceCodec = persistenceCodec;
    }

    public class_2960 identifier() {
        return identifier;
    }

    public Codec<A> persistenceCodec() {
        return persistenceCodec;
    }
}
