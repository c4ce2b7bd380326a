/*
 * Gives a text queue a listener subscription and bulk insertion; the battle message mixin casts
 * the battle's message queue to this type.
 */
package com.dorsalio.deltaclient.interfaces;

import java.util.Collection;
import java.util.function.Consumer;

import net.minecraft.class_2561;

public interface ResizeableTextQueue {
    void deltaclient$subscribe(Consumer<class_2561> listener);

    void deltaclient$add(Collection<class_2561> elements);
}
