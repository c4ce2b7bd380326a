/*
 * Settings arrive through applySettings or from the loaded tag, and every path that changes them
 * or gives the entity a level ends in updateIndex. Indexing needs a class_3218 level, so a load
 * that happens before the level is set skips it, and method_31662 catches up.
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

// Stores this corner's room name and room set and records them in the level's DungeonCornerIndex.
class DungeonCornerBlockEntity(pos: class_2338, state: class_2680) :
    class_2586(DeltaBlockEntities.DUNGEON_CORNER, pos, state) {

    var roomName: String = ""
        private set
    var roomSet: String = ""
        private set

    /**
     * Marks the entity changed. When the level's field_9236 is false, it also calls method_8413
     * with the unchanged state before recording the new values in the index.
     */
    fun applySettings(roomName: String, roomSet: String) {
        this.roomName = roomName
        this.roomSet = roomSet
        method_5431()
        field_11863?.let {
            if (!it.field_9236) it.method_8413(method_11016(), method_11010(), method_11010(), 2)
        }
        updateIndex()
    }

    override fun method_11007(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11007(tag, registries)
        tag.method_10582("RoomName", roomName)
        tag.method_10582("RoomSet", roomSet)
    }

    override fun method_11014(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11014(tag, registries)
        roomName = tag.method_10558("RoomName")
        roomSet = tag.method_10558("RoomSet")
        updateIndex()
    }

    override fun method_31662(level: class_1937) {
        super.method_31662(level)
        updateIndex()
    }

    /**
     * Builds a fresh tag holding the same RoomName and RoomSet keys that saving writes.
     */
    override fun method_16887(registries: class_7225.class_7874): class_2487 {
        val tag = class_2487()
        method_11007(tag, registries)
        return tag
    }

    override fun method_38235(): class_2596<class_2602> = class_2622.method_38585(this)

    private fun updateIndex() {
        // Returns without indexing when there is no level or the level is not a class_3218.
        val serverLevel = field_11863 as? class_3218 ?: return
        DungeonCornerIndex.get(serverLevel).record(method_11016(), roomName, roomSet)
    }
}
