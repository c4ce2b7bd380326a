/*
 * What CaveOreHostStorage remembers for one ore cell: the ore block and the host rock it would sit in
 * under the cave palette, both by block id so equal descriptions can be shared.
 */
package dev.delta.deltamod.world.ore;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public record CaveOreHost(class_2960 ore, class_2960 host) {
    public static final Codec<CaveOreHost> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_2960.field_25139.fieldOf("ore").forGetter(CaveOreHost::ore),
            class_2960.field_25139.fieldOf("host").forGetter(CaveOreHost::host)).apply(i, CaveOreHost::new));

    public static CaveOreHost of(class_2680 ore, class_2680 host) {
        return new CaveOreHost(class_7923.field_41175.method_10221(ore.method_26204()),
                class_7923.field_41175.method_10221(host.method_26204()));
    }

    /** Whether the cell still holds this ore. */
    public boolean matches(class_2680 state) {
        return class_7923.field_41175.method_10221(state.method_26204()).equals(ore);
    }
}
