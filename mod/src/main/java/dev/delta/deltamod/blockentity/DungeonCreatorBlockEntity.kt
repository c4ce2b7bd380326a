/*
 * Holds the editable settings of a dungeon-creator block: room name, room set, room type, weight,
 * size and offset. Their defaults are "normal", 10, 16×8×16 and offset (0, 1, 0). applySettings
 * replaces all of them at once, marks the entity as changed and, on the server, sends a block
 * update so clients receive the values through the update tag and packet. Saving writes every
 * field, and loading restores them, falling back to the same defaults for any missing key.
 */
package dev.delta.deltamod.blockentity

import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2596
import net.minecraft.class_2602
import net.minecraft.class_2622
import net.minecraft.class_2680
import net.minecraft.class_7225

class DungeonCreatorBlockEntity(
    pos: class_2338,
    state: class_2680,
) : class_2586(DeltaBlockEntities.DUNGEON_CREATOR, pos, state) {

    var roomName: String = ""
        private set
    var roomSet: String = ""
        private set
    var roomType: String = "normal"
        private set
    var weight: Int = 10
        private set
    var sizeX: Int = 16
        private set
    var sizeY: Int = 8
        private set
    var sizeZ: Int = 16
        private set
    var offsetX: Int = 0
        private set
    var offsetY: Int = 1
        private set
    var offsetZ: Int = 0
        private set

    /**
     * Values are stored exactly as given. Nothing here checks roomType against ROOM_TYPES or
     * checks sizes and weight for range.
     */
    fun applySettings(
        roomName: String,
        roomSet: String,
        roomType: String,
        weight: Int,
        sizeX: Int,
        sizeY: Int,
        sizeZ: Int,
        offsetX: Int,
        offsetY: Int,
        offsetZ: Int,
    ) {
        this.roomName = roomName
        this.roomSet = roomSet
        this.roomType = roomType
        this.weight = weight
        this.sizeX = sizeX
        this.sizeY = sizeY
        this.sizeZ = sizeZ
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.offsetZ = offsetZ
        // Marking the entity as changed makes the chunk save the new settings. Without it, the
        // settings could be lost on unload.
        method_5431()
        val serverLevel = field_11863 ?: return
        // The update goes out only on the server side. Only block entity data changed, so old and
        // new state are the same, and flag 2 sends the change to clients.
        if (!serverLevel.field_9236) {
            serverLevel.method_8413(method_11016(), method_11010(), method_11010(), 2)
        }
    }

    override fun method_11007(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11007(tag, registries)
        tag.method_10582("RoomName", roomName)
        tag.method_10582("RoomSet", roomSet)
        tag.method_10582("RoomType", roomType)
        tag.method_10569("Weight", weight)
        tag.method_10569("SizeX", sizeX)
        tag.method_10569("SizeY", sizeY)
        tag.method_10569("SizeZ", sizeZ)
        tag.method_10569("OffsetX", offsetX)
        tag.method_10569("OffsetY", offsetY)
        tag.method_10569("OffsetZ", offsetZ)
    }

    override fun method_11014(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11014(tag, registries)
        // A missing string key reads back as empty, so an unset name and room set stay blank.
        roomName = tag.method_10558("RoomName")
        roomSet = tag.method_10558("RoomSet")
        roomType = if (tag.method_10545("RoomType")) tag.method_10558("RoomType") else "normal"
        // Checking for the key first keeps the field defaults. For example, data without "Weight"
        // loads as 10 instead of the 0 that reading a missing int would give.
        weight = if (tag.method_10545("Weight")) tag.method_10550("Weight") else 10
        sizeX = if (tag.method_10545("SizeX")) tag.method_10550("SizeX") else 16
        sizeY = if (tag.method_10545("SizeY")) tag.method_10550("SizeY") else 8
        sizeZ = if (tag.method_10545("SizeZ")) tag.method_10550("SizeZ") else 16
        offsetX = if (tag.method_10545("OffsetX")) tag.method_10550("OffsetX") else 0
        offsetY = if (tag.method_10545("OffsetY")) tag.method_10550("OffsetY") else 1
        offsetZ = if (tag.method_10545("OffsetZ")) tag.method_10550("OffsetZ") else 0
    }

    /**
     * The update tag reuses the full save, so clients get every setting when the chunk loads.
     */
    override fun method_16887(registries: class_7225.class_7874): class_2487 =
        class_2487().also { method_11007(it, registries) }

    /**
     * The packet carries this entity's update tag and is what the server sends after the block
     * update in applySettings.
     */
    override fun method_38235(): class_2596<class_2602> = class_2622.method_38585(this)

    companion object {
        // The four room type names, which include the "normal" default.
        val ROOM_TYPES = setOf("entrance", "normal", "puzzle", "boss")
    }
}
