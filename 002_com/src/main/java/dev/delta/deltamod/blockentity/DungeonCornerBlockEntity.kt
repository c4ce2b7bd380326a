/*
 * Stores two strings on a block entity, saves them under RoomName and RoomSet, and sends them to
 * clients through the update packet. updateIndex re-records them in DungeonCornerIndex whenever
 * they are set, loaded, or the entity gets a world.
 */
package dev.delta.deltamod.blockentity

import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2596
import net.minecraft.class_2602
import net.minecraft.class_2622
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_7225

/**
 * Marks a dungeon room corner. Its [roomName] and [roomSet] are recorded in [DungeonCornerIndex]
 * on the server and saved to NBT, where [DungeonCornerDiskSearch] can find them.
 */
class DungeonCornerBlockEntity(pos: class_2338, state: class_2680) :
    class_2586(DeltaBlockEntities.DUNGEON_CORNER, pos, state) {

    /**
     * Both start empty until applySettings or method_11014 supplies a value, and the private
     * setters mean only those paths change them.
     */
    var roomName: String = ""
        private set
    var roomSet: String = ""
        private set

    fun applySettings(roomName: String, roomSet: String) {
        this.roomName = roomName
        this.roomSet = roomSet
        method_5431()
        // Runs only when field_9236 is false. It passes the same state as old and new with flag 2,
        // so the changed strings are pushed out without changing the block.
        field_11863?.let { if (!it.field_9236) it.method_8413(method_11016(), method_11010(), method_11010(), 2) }
        updateIndex()
    }

    override fun method_11007(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11007(nbt, registryLookup)
        nbt.method_10582("RoomName", roomName)
        nbt.method_10582("RoomSet", roomSet)
    }

    override fun method_11014(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11014(nbt, registryLookup)
        roomName = nbt.method_10558("RoomName")
        roomSet = nbt.method_10558("RoomSet")
        updateIndex()
    }

    /**
     * The world can be assigned after loading, so the index is updated again here. updateIndex
     * returns early while field_11863 is not a class_3218.
     */
    override fun method_31662(world: class_1937) {
        super.method_31662(world)
        updateIndex()
    }

    /**
     * Reuses method_11007, so the initial chunk data carries RoomName and RoomSet.
     */
    override fun method_16887(registryLookup: class_7225.class_7874): class_2487 {
        val nbt = class_2487()
        method_11007(nbt, registryLookup)
        return nbt
    }

    override fun method_38235(): class_2596<class_2602> = class_2622.method_38585(this)

    private fun updateIndex() {
        val serverWorld = field_11863 as? class_3218 ?: return
        DungeonCornerIndex.get(serverWorld).record(method_11016(), roomName, roomSet)
    }
}
