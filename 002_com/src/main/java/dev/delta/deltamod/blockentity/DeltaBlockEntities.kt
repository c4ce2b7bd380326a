/*
 * Creates and registers six block entity types in class_7923.field_41181 under the "delta"
 * namespace. Each type is built from a constructor reference plus the DeltaBlocks block or blocks
 * it may attach to. Every registration runs in the object initializer, so the types exist only
 * once something first touches DeltaBlockEntities.
 */
package dev.delta.deltamod.blockentity

import dev.delta.deltamod.blocks.DeltaBlocks
import net.minecraft.class_2378
import net.minecraft.class_2591
import net.minecraft.class_2960
import net.minecraft.class_7923

object DeltaBlockEntities {
    /**
     * method_20528 pairs the constructor reference with the blocks this type is valid for, and the
     * resulting type is registered under the id from method_60655.
     */
    val ELEVATOR: class_2591<ElevatorBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "elevator"),
        class_2591.class_2592.method_20528(::ElevatorBlockEntity, DeltaBlocks.ELEVATOR).method_11034(null)
    )

    val RUBY_CHEST: class_2591<RubyChestBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "ruby_chest"),
        class_2591.class_2592.method_20528(::RubyChestBlockEntity, DeltaBlocks.RUBY_CHEST).method_11034(null)
    )

    /**
     * One type serves all four teleport pad colours, so TeleportPadBlockEntity is created for any
     * of these four blocks.
     */
    val TELEPORT_PAD: class_2591<TeleportPadBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "teleport_pad"),
        class_2591.class_2592.method_20528(
            ::TeleportPadBlockEntity,
            DeltaBlocks.TELEPORT_PAD_WHITE,
            DeltaBlocks.TELEPORT_PAD_RED,
            DeltaBlocks.TELEPORT_PAD_BLUE,
            DeltaBlocks.TELEPORT_PAD_GREEN
        ).method_11034(null)
    )

    val DUNGEON_CREATOR: class_2591<DungeonCreatorBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "dungeon_creator"),
        class_2591.class_2592.method_20528(::DungeonCreatorBlockEntity, DeltaBlocks.DUNGEON_CREATOR).method_11034(null)
    )

    val DUNGEON_MARKER: class_2591<DungeonMarkerBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "dungeon_marker"),
        class_2591.class_2592.method_20528(::DungeonMarkerBlockEntity, DeltaBlocks.DUNGEON_MARKER).method_11034(null)
    )

    val DUNGEON_CORNER: class_2591<DungeonCornerBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "dungeon_corner"),
        class_2591.class_2592.method_20528(::DungeonCornerBlockEntity, DeltaBlocks.DUNGEON_CORNER).method_11034(null)
    )

    /**
     * Has no body; calling it forces the object initializer to run, which performs all six
     * registrations above.
     */
    fun init() = Unit
}
