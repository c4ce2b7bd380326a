/*
 * Creates every block entity type of the delta namespace and registers it in
 * class_7923.field_41181, tying each id to a constructor and to the blocks allowed to carry it.
 * The registrations run as the object's properties are initialized, so the first access to the
 * object, such as a call to init(), registers all of them in declaration order. The block entity
 * constructors read these properties back to name their own type. init() then adds one id alias
 * through the Fabric registry API.
 */
package dev.delta.deltamod.blockentity

import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.DeltaBlocks
import net.fabricmc.fabric.api.event.registry.FabricRegistry
import net.minecraft.class_2378
import net.minecraft.class_2591
import net.minecraft.class_2960
import net.minecraft.class_7923

object DeltaBlockEntities {
    val ULTRA_CONDUIT_PLATFORM: class_2591<UltraConduitBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "ultra_conduit_platform"),
        class_2591.class_2592.method_20528(::UltraConduitBlockEntity, DeltaBlocks.ULTRA_CONDUIT_PLATFORM).method_11034(null),
    )
    /**
     * Both air lock door blocks share this one type, so each of them gets an
     * AirLockDoorBlockEntity.
     */
    val AIR_LOCK_DOOR: class_2591<AirLockDoorBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "air_lock_door"),
        class_2591.class_2592.method_20528(
            ::AirLockDoorBlockEntity,
            DeltaBlocks.AIR_LOCK_DOOR,
            DeltaBlocks.GRAY_AIR_LOCK_DOOR,
        ).method_11034(null),
    )
    val ELEVATOR: class_2591<ElevatorBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "elevator"),
        class_2591.class_2592.method_20528(::ElevatorBlockEntity, DeltaBlocks.ELEVATOR).method_11034(null),
    )
    /**
     * The factory is the block's own bound newBlockEntity, so the block decides how the entity and
     * its variant are built; the sapphire chest below works the same way.
     */
    val RUBY_CHEST: class_2591<GemChestBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "ruby_chest"),
        class_2591.class_2592.method_20528(
            DeltaBlocks.RUBY_CHEST::newBlockEntity,
            DeltaBlocks.RUBY_CHEST,
        ).method_11034(null),
    )
    val SAPPHIRE_CHEST: class_2591<GemChestBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "sapphire_chest"),
        class_2591.class_2592.method_20528(
            DeltaBlocks.SAPPHIRE_CHEST::newBlockEntity,
            DeltaBlocks.SAPPHIRE_CHEST,
        ).method_11034(null),
    )
    val OPAL_CHEST: class_2591<GemChestBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "opal_chest"),
        class_2591.class_2592.method_20528(
            DeltaBlocks.OPAL_CHEST::newBlockEntity,
            DeltaBlocks.OPAL_CHEST,
        ).method_11034(null),
    )
    /**
     * One type serves all four teleport pad colors.
     */
    val TELEPORT_PAD: class_2591<TeleportPadBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "teleport_pad"),
        class_2591.class_2592.method_20528(
            ::TeleportPadBlockEntity,
            DeltaBlocks.TELEPORT_PAD_WHITE,
            DeltaBlocks.TELEPORT_PAD_RED,
            DeltaBlocks.TELEPORT_PAD_BLUE,
            DeltaBlocks.TELEPORT_PAD_GREEN,
        ).method_11034(null),
    )
    val DUNGEON_CREATOR: class_2591<DungeonCreatorBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "dungeon_creator"),
        class_2591.class_2592.method_20528(::DungeonCreatorBlockEntity, DeltaBlocks.DUNGEON_CREATOR).method_11034(null),
    )
    val DUNGEON_MARKER: class_2591<DungeonMarkerBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "dungeon_marker"),
        class_2591.class_2592.method_20528(::DungeonMarkerBlockEntity, DeltaBlocks.DUNGEON_MARKER).method_11034(null),
    )
    val DUNGEON_CORNER: class_2591<DungeonCornerBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "dungeon_corner"),
        class_2591.class_2592.method_20528(::DungeonCornerBlockEntity, DeltaBlocks.DUNGEON_CORNER).method_11034(null),
    )
    val POTENT_SULFUR: class_2591<PotentSulfurBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "potent_sulfur"),
        class_2591.class_2592.method_20528(::PotentSulfurBlockEntity, CaveBlocks.POTENT_SULFUR).method_11034(null),
    )
    /**
     * The SHELVES collection is spread into the vararg block list, so this single type accepts
     * every shelf block in it.
     */
    val SHELF: class_2591<ShelfBlockEntity> = class_2378.method_10230(
        class_7923.field_41181,
        class_2960.method_60655("delta", "shelf"),
        class_2591.class_2592.method_20528(::ShelfBlockEntity, *DeltaBlocks.SHELVES.toTypedArray()).method_11034(null),
    )

    /**
     * Calling this also forces the object, and with it every registration above, to be
     * initialized. The alias makes the id delta:ultra_conduit resolve to the
     * ultra_conduit_platform entry.
     */
    fun init() {
        (class_7923.field_41181 as FabricRegistry).addAlias(
            class_2960.method_60655("delta", "ultra_conduit"),
            class_2960.method_60655("delta", "ultra_conduit_platform"),
        )
    }
}
