// Stand-in for Fabric API's AttachmentTarget (something data can be attached to): only the members this mod
// calls.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.Supplier;

public interface AttachmentTarget {
    <A> A getAttached(AttachmentType<A> type);

    <A> A setAttached(AttachmentType<A> type, A value);

    /** The attached value, attaching the initial one first when there is none. */
    default <A> A getAttachedOrCreate(AttachmentType<A> type, Supplier<A> initializer) {
        A value = getAttached(type);
        if (value == null) {
            value = initializer.get();
            setAttached(type, value);
        }
        return value;
    }

    /** Detaches the value and returns it. */
    default <A> A removeAttached(AttachmentType<A> type) {
        return setAttached(type, null);
    }
}
