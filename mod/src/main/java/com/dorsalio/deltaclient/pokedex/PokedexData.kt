/*
 * Holds Pokédex state in one shared object: per-key maps for evolutions, spawn locations, egg
 * groups and tutor moves, plus research-task progress and two request/sync flags. Research data
 * arrives through ResearchTaskData.read, which reads a completed flag and then a counted list of
 * typed objectives. It hands each objective to ResearchTaskType.apply, which decodes the payload
 * into the matching nullable field. Every objective class implements ResearchTask, so callers can
 * ask any of them whether it is done and turn it into rows for ResearchTaskScrollingWidget.
 * EggGroupData, TutorLearnsetData and ConditionData each pair a write with a read of the same
 * fields in the same order, so both sides must change together.
 */
package com.dorsalio.deltaclient.pokedex

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup
import com.dorsalio.deltaclient.gui.widgets.ResearchTaskScrollingWidget
import com.dorsalio.deltaclient.util.readNullableBoolean
import com.dorsalio.deltaclient.util.readNullableInt
import com.dorsalio.deltaclient.util.readNullableString
import com.dorsalio.deltaclient.util.readNullableStringList
import com.dorsalio.deltaclient.util.writeNullableBoolean
import com.dorsalio.deltaclient.util.writeNullableInt
import com.dorsalio.deltaclient.util.writeNullableString
import com.dorsalio.deltaclient.util.writeNullableStringList
import net.minecraft.class_2540

/**
 * A singleton, so every property below is one process-wide copy; resetResearchData restores only
 * the research part of it.
 */
object PokedexData {

    /**
     * Typed as a read-only Map although a mutable map backs it, so through this property the map
     * can only be replaced wholesale by assignment, not edited.
     */
    var evolutions: Map<Int, SpeciesEvolutionData> = mutableMapOf()
    var locations: Map<Int, List<LocationData>> = mutableMapOf()
    var eggGroups: Map<Int, EggGroupData> = mutableMapOf()
    var tutorLearnset: Map<Int, TutorLearnsetData> = mutableMapOf()

    /**
     * Kept beside researchTasks; resetResearchData zeroes it in the same step that empties the
     * map.
     */
    var researchTasksCompleted = 0
    var researchTasks = mutableMapOf<Int, ResearchTaskData>()

    /**
     * Starts with a single entry and, like the maps above, is typed read-only, so any change goes
     * through reassigning the property.
     */
    var implemented: Set<Int> = mutableSetOf(479)

    /**
     * Returns research state to its starting values: the task map is emptied, the counter is
     * zeroed and both flags go false, as if no request or sync had happened yet.
     */
    fun resetResearchData() {
        researchTasks.clear()
        researchTasksCompleted = 0
        researchTasksSynced = false
        researchTasksRequested = false
    }

    /**
     * Both flags start false; the only code here that touches them is resetResearchData, which
     * sets them back to false.
     */
    var researchTasksSynced = false
    var researchTasksRequested = false

    /**
     * Common shape of every objective kind, so the screen can check completion and build rows
     * without knowing which concrete class it holds.
     */
    interface ResearchTask {
        fun createWidgets(title: String): List<ResearchTaskScrollingWidget.ResearchTaskWidgetEntry>

        fun isCompleted(): Boolean
    }

    /**
     * One nullable slot per ResearchTaskType constant; a slot stays null when the decoded record
     * held no entry of that type.
     */
    data class ResearchTaskData(
        var completed: Boolean = false,
        var catch: ResearchTaskProgress? = null,
        var catchTimes: ResearchTaskMultiNamedProgress? = null,
        var defeat: ResearchTaskProgress? = null,
        var evolve: ResearchTaskProgress? = null,
        var evolveSpecific: ResearchTaskChecklistProgress? = null,
        var forms: ResearchTaskChecklistProgress? = null,
        var movesUsed: ResearchTaskMultiNamedProgress? = null,
        var fullMoon: ResearchTaskProgress? = null,
        var catchWeather: ResearchTaskNamedProgress? = null,
        var catchBall: ResearchTaskNamedProgress? = null,
        var catchGender: ResearchTaskNamedProgress? = null,
        var catchStatus: ResearchTaskNamedProgress? = null,
        var shear: ResearchTaskProgress? = null,
        var milk: ResearchTaskProgress? = null,
        var hatch: ResearchTaskProgress? = null,
        var fish: ResearchTaskProgress? = null
    ) {
        fun isFullyComplete(): Boolean {
            val objectives = listOfNotNull(
                catch, catchTimes, defeat, evolve, evolveSpecific, forms,
                movesUsed, fullMoon, catchWeather, catchBall, catchGender,
                catchStatus, shear, milk, hatch, fish
            )
            // A species without any known objectives is never fully complete
            return objectives.isNotEmpty() && objectives.all { it.isCompleted() }
        }

        /**
         * Lists the sixteen objective slots and leaves out the completed flag.
         */
        override fun toString(): String {
            return "ResearchTaskData(catch=$catch, catchTimes=$catchTimes, defeat=$defeat, evolve=$evolve, " +
                "evolveSpecific=$evolveSpecific, forms=$forms, movesUsed=$movesUsed, fullMoon=$fullMoon, " +
                "catchWeather=$catchWeather, catchBall=$catchBall, catchGender=$catchGender, " +
                "catchStatus=$catchStatus, shear=$shear, milk=$milk, hatch=$hatch, fish=$fish)"
        }

        companion object {
            /**
             * Decodes one species record. Example: buffer holding false, 2, 0, 5, 10, 7, true
             * gives completed=false and two entries; type index 0 is CATCH with 5 of 10, type
             * index 7 is FULL_MOON with true, so catch=5/10 and fullMoon=1/1.
             */
            fun read(buffer: class_2540): ResearchTaskData {
                val data = ResearchTaskData()

                val isCompleted = buffer.readBoolean()
                data.completed = isCompleted

                // A completed record carries nothing more, so every objective slot in the returned
                // data stays null.
                if (isCompleted) {
                    return data
                }

                val size = buffer.readInt()

                for (i in 0 until size) {
                    // The int is an index into the enum's declaration order; an index outside
                    // 0..15 throws, and reordering the constants silently maps entries to the
                    // wrong objective.
                    val id = ResearchTaskType.entries[buffer.readInt()]
                    // apply consumes this entry's whole payload before the next type index is
                    // read; if the same type appears twice, the later one overwrites the earlier.
                    ResearchTaskType.apply(buffer, id, data)
                }

                return data
            }

        }
    }

    /**
     * Declaration order is the wire format used by ResearchTaskData.read, so new constants belong
     * at the end and existing ones must not move.
     */
    enum class ResearchTaskType {
        CATCH,
        CATCH_TIMES,
        DEFEAT,
        EVOLVE,
        EVOLVE_SPECIFIC,
        FORMS,
        MOVES_USED,
        FULL_MOON,
        CATCH_WEATHER,
        CATCH_BALL,
        CATCH_GENDER,
        CATCH_STATUS,
        SHEAR,
        MILK,
        HATCH,
        FISH;

        companion object {
            /**
             * Payloads come in four shapes: two ints (progress, requirement), a name plus two
             * ints, a count followed by repeated entries, or, for FULL_MOON, a single boolean.
             * Reading the wrong shape shifts every later value in the buffer.
             */
            fun apply(buffer: class_2540, type: ResearchTaskType, data: ResearchTaskData) {
                when (type) {
                    CATCH -> {
                        val progress = buffer.readInt()
                        val requirement = buffer.readInt()
                        data.catch = ResearchTaskProgress(progress, requirement)
                    }

                    CATCH_TIMES -> {
                        // A count of n is followed by n triples of name, progress and requirement,
                        // each read fully before the next.
                        val size = buffer.readInt()
                        val tasks = (0 until size).map {
                            val value = buffer.method_19772()
                            val progress = buffer.readInt()
                            val requirement = buffer.readInt()
                            ResearchTaskNamedProgress(value, progress, requirement)
                        }
                        data.catchTimes = ResearchTaskMultiNamedProgress(tasks)
                    }

                    DEFEAT -> {
                        val progress = buffer.readInt()
                        val requirement = buffer.readInt()
                        data.defeat = ResearchTaskProgress(progress, requirement)
                    }

                    EVOLVE -> {
                        val progress = buffer.readInt()
                        val requirement = buffer.readInt()
                        data.evolve = ResearchTaskProgress(progress, requirement)
                    }

                    EVOLVE_SPECIFIC -> {
                        val size = buffer.readInt()
                        // Each entry is a name followed by a done flag; if a name repeats,
                        // associate keeps the last flag, so the map can hold fewer than size
                        // entries.
                        val checklist = (0 until size).associate { buffer.method_19772() to buffer.readBoolean() }
                        data.evolveSpecific = ResearchTaskChecklistProgress(checklist)
                    }

                    FORMS -> {
                        val size = buffer.readInt()
                        val checklist = (0 until size).associate { buffer.method_19772() to buffer.readBoolean() }
                        data.forms = ResearchTaskChecklistProgress(checklist)
                    }

                    MOVES_USED -> {
                        val size = buffer.readInt()
                        val tasks = (0 until size).map {
                            val value = buffer.method_19772()
                            val progress = buffer.readInt()
                            val requirement = buffer.readInt()
                            ResearchTaskNamedProgress(value, progress, requirement)
                        }
                        data.movesUsed = ResearchTaskMultiNamedProgress(tasks)
                    }

                    FULL_MOON -> {
                        // Only a done flag is sent, so it becomes 1/1 when true and 0/1 when
                        // false, letting it share ResearchTaskProgress with the counters.
                        val progress = buffer.readBoolean()
                        data.fullMoon = ResearchTaskProgress(if (progress) 1 else 0, 1)
                    }

                    CATCH_WEATHER -> {
                        // A single named target read as one name then its progress and
                        // requirement, the same order as one CATCH_TIMES entry.
                        val value = buffer.method_19772()
                        val progress = buffer.readInt()
                        val requirement = buffer.readInt()
                        data.catchWeather = ResearchTaskNamedProgress(value, progress, requirement)
                    }

                    CATCH_BALL -> {
                        val value = buffer.method_19772()
                        val progress = buffer.readInt()
                        val requirement = buffer.readInt()
                        data.catchBall = ResearchTaskNamedProgress(value, progress, requirement)
                    }

                    CATCH_GENDER -> {
                        val value = buffer.method_19772()
                        val progress = buffer.readInt()
                        val requirement = buffer.readInt()
                        data.catchGender = ResearchTaskNamedProgress(value, progress, requirement)
                    }

                    CATCH_STATUS -> {
                        val value = buffer.method_19772()
                        val progress = buffer.readInt()
                        val requirement = buffer.readInt()
                        data.catchStatus = ResearchTaskNamedProgress(value, progress, requirement)
                    }

                    SHEAR -> {
                        val progress = buffer.readInt()
                        val requirement = buffer.readInt()
                        data.shear = ResearchTaskProgress(progress, requirement)
                    }

                    MILK -> {
                        val progress = buffer.readInt()
                        val requirement = buffer.readInt()
                        data.milk = ResearchTaskProgress(progress, requirement)
                    }

                    HATCH -> {
                        val progress = buffer.readInt()
                        val requirement = buffer.readInt()
                        data.hatch = ResearchTaskProgress(progress, requirement)
                    }

                    FISH -> {
                        val progress = buffer.readInt()
                        val requirement = buffer.readInt()
                        data.fish = ResearchTaskProgress(progress, requirement)
                    }
                }
            }
        }
    }

    /**
     * Groups several named counters under one objective; it counts as complete when every entry
     * is, so an empty list is complete.
     */
    data class ResearchTaskMultiNamedProgress(
        val entries: List<ResearchTaskNamedProgress>
    ) : ResearchTask {
        override fun isCompleted(): Boolean {
            return entries.all { it.isCompleted() }
        }

        override fun createWidgets(title: String): List<ResearchTaskScrollingWidget.ResearchTaskWidgetEntry> {
            // One row per entry, ticked when progress has reached max. Example: title "Moves Used"
            // and value "fire_punch" at 3 of 5 give "Moves Used: Fire Punch" with "3/5";
            // capitalize upper-cases only the first letter of each underscore-separated part.
            return entries.map {
                ResearchTaskScrollingWidget.ResearchTaskWidgetEntry(
                    it.progress >= it.max,
                    title + ": " + it.value.split("_").joinToString(" ") { part -> part.capitalize() },
                    "${it.progress}/${it.max}"
                )
            }
        }

        override fun toString(): String {
            return entries.joinToString(", ") {
                "${it.value}: ${it.progress}/${it.max}"
            }
        }
    }

    /**
     * A set of named yes/no targets; complete only when every flag is true, which also holds for
     * an empty map.
     */
    data class ResearchTaskChecklistProgress(
        val checklist: Map<String, Boolean>
    ) : ResearchTask {
        override fun isCompleted(): Boolean {
            return checklist.values.all { it }
        }

        /**
         * Rows carry the flag as their done state and an empty progress text, since a checklist
         * item has no count to show.
         */
        override fun createWidgets(title: String): List<ResearchTaskScrollingWidget.ResearchTaskWidgetEntry> {
            return checklist.map {
                ResearchTaskScrollingWidget.ResearchTaskWidgetEntry(
                    it.value,
                    title + ": " + it.key.split("_").joinToString(" ") { part -> part.capitalize() },
                    ""
                )
            }
        }

        override fun toString(): String {
            return checklist.entries.joinToString(", ") {
                "${it.key}: ${if (it.value) "✓" else "✗"}"
            }
        }
    }

    /**
     * A single counter tied to a name; progress at or above max counts as done, so overshooting
     * still completes it and a max of 0 is done from the start.
     */
    data class ResearchTaskNamedProgress(
        val value: String,
        val progress: Int,
        val max: Int,
    ) : ResearchTask {
        override fun isCompleted(): Boolean {
            return progress >= max
        }

        override fun createWidgets(title: String): List<ResearchTaskScrollingWidget.ResearchTaskWidgetEntry> {
            return listOf(
                ResearchTaskScrollingWidget.ResearchTaskWidgetEntry(
                    progress >= max,
                    title + ": " + value.split("_").joinToString(" ") { it.capitalize() },
                    "$progress/$max"
                )
            )
        }

        override fun toString(): String {
            return "$value: $progress/$max"
        }
    }

    /**
     * A bare counter with the same completion rule, progress greater than or equal to max, and a
     * single untitled-detail row.
     */
    data class ResearchTaskProgress(
        val progress: Int,
        val max: Int,
    ) : ResearchTask {
        override fun isCompleted(): Boolean {
            return progress >= max
        }

        override fun createWidgets(title: String): List<ResearchTaskScrollingWidget.ResearchTaskWidgetEntry> {
            return listOf(
                ResearchTaskScrollingWidget.ResearchTaskWidgetEntry(progress >= max, title, "$progress/$max")
            )
        }

        override fun toString(): String {
            return "$progress/$max"
        }
    }

    /**
     * Evolution lists keyed by a string; the map is mutable, so entries can be added after
     * construction.
     */
    data class SpeciesEvolutionData(
        val forms: MutableMap<String, List<EvolutionData>>
    )

    data class EvolutionData(
        val result: String,
        val resultForm: String,
        val resultAspects: List<String>,
        val variant: String,
        val requirements: String
    ) {
        /**
         * Declared in the body, not the constructor, so equals, hashCode, toString and copy ignore
         * it, and a copied instance starts with an empty cache.
         */
        private var cachedResultProperties: PokemonProperties? = null

        /**
         * Parses result on the first call and returns that same parsed object on every later call,
         * so changes a caller makes to it are seen by later callers.
         */
        fun getResultProperties(): PokemonProperties {
            if (cachedResultProperties == null) {
                cachedResultProperties = PokemonProperties.parse(result)
            }
            return cachedResultProperties!!
        }
    }

    /**
     * Egg groups per string key, carried as enum constants.
     */
    data class EggGroupData(
        val eggGroups: Map<String, List<EggGroup>>
    ) {
        /**
         * Layout: entry count, then per entry the key, a group count and each group's constant
         * name; read consumes exactly this sequence.
         */
        fun write(buffer: class_2540) {
            buffer.method_53002(eggGroups.size)
            for ((id, groups) in eggGroups) {
                buffer.method_10814(id)
                buffer.method_53002(groups.size)
                for (group in groups) {
                    buffer.method_10814(group.name)
                }
            }
        }

        companion object {
            fun read(buffer: class_2540): EggGroupData {
                val eggGroups = mutableMapOf<String, List<EggGroup>>()
                val size = buffer.readInt()
                for (i in 0 until size) {
                    val id = buffer.method_19772()
                    val groupCount = buffer.readInt()
                    val groups = mutableListOf<EggGroup>()
                    for (j in 0 until groupCount) {
                        val groupName = buffer.method_19772()
                        // valueOf throws IllegalArgumentException when the name matches no
                        // EggGroup constant; write sends group.name, so a round trip within one
                        // enum definition resolves.
                        groups.add(EggGroup.valueOf(groupName))
                    }
                    eggGroups[id] = groups
                }
                return EggGroupData(eggGroups)
            }
        }
    }

    data class TutorLearnsetData(
        val tutorMoves: Map<String, List<Int>>
    ) {
        /**
         * Layout: entry count, then per entry the key, a move count and each move as an int,
         * matching read step for step.
         */
        fun write(buffer: class_2540) {
            buffer.method_53002(tutorMoves.size)
            for ((id, moves) in tutorMoves) {
                buffer.method_10814(id)
                buffer.method_53002(moves.size)
                for (move in moves) {
                    buffer.method_53002(move)
                }
            }
        }

        companion object {
            fun read(buffer: class_2540): TutorLearnsetData {
                // Rebuilds the map in buffer order; a key sent twice keeps only its last move
                // list.
                val tutorMoves = mutableMapOf<String, List<Int>>()
                val size = buffer.readInt()
                for (i in 0 until size) {
                    val id = buffer.method_19772()
                    val moves = mutableListOf<Int>()
                    val moveCount = buffer.readInt()
                    for (j in 0 until moveCount) {
                        moves.add(buffer.readInt())
                    }
                    tutorMoves[id] = moves
                }
                return TutorLearnsetData(tutorMoves)
            }
        }
    }

    /**
     * One spawn entry; condition and anticondition are optional and both null when no conditions
     * apply.
     */
    data class LocationData(
        val name: String,
        val aspects: Set<String>,
        val context: String,
        val bucket: String?,
        val level: String,
        val condition: ConditionData?,
        val anticondition: ConditionData?
    )

    /**
     * Every field defaults to null, which stands for no constraint on that property; read and
     * write carry all twenty fields, so any can be absent independently.
     */
    data class ConditionData(
        val minSkyLight: Int? = null,
        val maxSkyLight: Int? = null,
        val biomes: List<String>? = null,
        val canSeeSky: Boolean? = null,
        val minLight: Int? = null,
        val maxLight: Int? = null,
        val time: String? = null,
        val isRaining: Boolean? = null,
        val isThundering: Boolean? = null,
        val moonPhase: String? = null,
        val minY: Int? = null,
        val maxY: Int? = null,
        val neededNearbyBlocks: List<String>? = null,
        val neededBaseBlocks: List<String>? = null,
        val structures: List<String>? = null,
        val minDepth: Int? = null,
        val maxDepth: Int? = null,
        val fluidIsSource: Boolean? = null,
        val fluid: String? = null,
        val isSlimeChunk: Boolean? = null
    ) {

        companion object {
            /**
             * Arguments are positional, so the order of these twenty reads must match both the
             * constructor's parameter order and the order in write.
             */
            fun read(buffer: class_2540): ConditionData {
                return ConditionData(
                    buffer.readNullableInt(),
                    buffer.readNullableInt(),
                    buffer.readNullableStringList(),
                    buffer.readNullableBoolean(),
                    buffer.readNullableInt(),
                    buffer.readNullableInt(),
                    buffer.readNullableString(),
                    buffer.readNullableBoolean(),
                    buffer.readNullableBoolean(),
                    buffer.readNullableString(),
                    buffer.readNullableInt(),
                    buffer.readNullableInt(),
                    buffer.readNullableStringList(),
                    buffer.readNullableStringList(),
                    buffer.readNullableStringList(),
                    buffer.readNullableInt(),
                    buffer.readNullableInt(),
                    buffer.readNullableBoolean(),
                    buffer.readNullableString(),
                    buffer.readNullableBoolean(),
                )
            }
        }

        /**
         * Writes fields in constructor order to mirror read; a new field must be added at the same
         * position in the constructor, read and write.
         */
        fun write(buffer: class_2540) {
            buffer.writeNullableInt(minSkyLight)
            buffer.writeNullableInt(maxSkyLight)
            buffer.writeNullableStringList(biomes)
            buffer.writeNullableBoolean(canSeeSky)
            buffer.writeNullableInt(minLight)
            buffer.writeNullableInt(maxLight)
            buffer.writeNullableString(time)
            buffer.writeNullableBoolean(isRaining)
            buffer.writeNullableBoolean(isThundering)
            buffer.writeNullableString(moonPhase)
            buffer.writeNullableInt(minY)
            buffer.writeNullableInt(maxY)
            buffer.writeNullableStringList(neededNearbyBlocks)
            buffer.writeNullableStringList(neededBaseBlocks)
            buffer.writeNullableStringList(structures)
            buffer.writeNullableInt(minDepth)
            buffer.writeNullableInt(maxDepth)
            buffer.writeNullableBoolean(fluidIsSource)
            buffer.writeNullableString(fluid)
            buffer.writeNullableBoolean(isSlimeChunk)
        }

    }
}
