/*
 * Handles the client-to-server packets that players send to configure teleport pads, elevators,
 * movement plates and dungeon-building blocks, and keeps the per-player state those packets need.
 * init registers every payload type, then one receiver per type. Most receivers call
 * validatedLevel first, then check operator level or claims, and only then change a block state or
 * block entity. Teleport pads share three per-player maps: the activate handler fills them, the
 * end-of-tick hook drains them and disconnect clears them. Detect tries the corner index and
 * loaded chunks synchronously; otherwise it starts a shared asynchronous saved-chunk search whose
 * result is re-validated on the server thread.
 */
package dev.delta.deltamod.network

import dev.delta.deltamod.blockentity.DungeonCornerBlockEntity
import dev.delta.deltamod.blockentity.DungeonCornerDiskSearch
import dev.delta.deltamod.blockentity.DungeonCornerIndex
import dev.delta.deltamod.blockentity.DungeonCreatorBlockEntity
import dev.delta.deltamod.blockentity.DungeonMarkerBlockEntity
import dev.delta.deltamod.blockentity.ElevatorBlockEntity
import dev.delta.deltamod.blockentity.TeleportPadBlockEntity
import dev.delta.deltamod.blocks.DungeonMarkerBlock
import dev.delta.deltamod.blocks.DungeonMarkerType
import dev.delta.deltamod.blocks.ElevatorBlock
import dev.delta.deltamod.blocks.MovementPlateBlock
import dev.delta.deltamod.blocks.TeleportPadBlock
import dev.delta.deltamod.compat.ClaimPermissions
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_1747
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2464
import net.minecraft.class_2470
import net.minecraft.class_2561
import net.minecraft.class_2680
import net.minecraft.class_2741
import net.minecraft.class_2818
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.server.MinecraftServer

/** Registers Delta's C2S custom packets and their server-side handlers. */
object DeltaNetworking {

    /**
     * Every payload type is registered before any receiver is added, because Fabric refuses a
     * global receiver for a type unknown to PayloadTypeRegistry.
     */
    fun init() {
        PayloadTypeRegistry.playC2S().register(SetElevatorAxisPayload.TYPE, SetElevatorAxisPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(SetElevatorDirectionPayload.TYPE, SetElevatorDirectionPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(SetElevatorMimicPayload.TYPE, SetElevatorMimicPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(RotateElevatorMimicPayload.TYPE, RotateElevatorMimicPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(SetPlatePropertyPayload.TYPE, SetPlatePropertyPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(SetPlateDefaultsPayload.TYPE, SetPlateDefaultsPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(TeleportPadActivatePayload.TYPE, TeleportPadActivatePayload.CODEC)
        PayloadTypeRegistry.playC2S().register(SetTeleportPadDestPayload.TYPE, SetTeleportPadDestPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(SetDungeonCreatorPayload.TYPE, SetDungeonCreatorPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(SetDungeonMarkerPayload.TYPE, SetDungeonMarkerPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(SetDungeonMarkerSpeciesPayload.TYPE, SetDungeonMarkerSpeciesPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(SetDungeonCornerPayload.TYPE, SetDungeonCornerPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(DetectDungeonBoundsPayload.TYPE, DetectDungeonBoundsPayload.CODEC)

        ServerPlayNetworking.registerGlobalReceiver(TeleportPadActivatePayload.TYPE) { payload, context ->
            val player = context.player()
            // validatedLevel rejects spectators, unloaded positions and positions more than 10
            // blocks from the player, so later checks can assume a nearby loaded block.
            val level = validatedLevel(player, payload.pos) ?: return@registerGlobalReceiver
            // The player must be standing on the pad block itself.
            if (payload.pos != player.method_24515()) return@registerGlobalReceiver
            // The block is re-read from the world, so a packet naming a spot where no pad stands
            // does nothing.
            if (level.method_8320(payload.pos).method_26204() !is TeleportPadBlock) return@registerGlobalReceiver
            // Ignore anyone who warped HERE but hasn't stepped off.
            if (arrivalPad[player.method_5667()] == payload.pos) return@registerGlobalReceiver
            // Per-player cooldown so it can't be spammed.
            val now = level.method_8510()
            // Cooldown uses the level's game time. For example, last = 100 and now = 105 gives 5 <
            // 10 and is ignored, while now = 110 is accepted.
            val last = lastPadTeleport[player.method_5667()]
            if (last != null && now - last < TELEPORT_COOLDOWN_TICKS) return@registerGlobalReceiver
            val pad = level.method_8321(payload.pos) as? TeleportPadBlockEntity ?: return@registerGlobalReceiver
            // A pad with no destination returns here, before any state is written, so the attempt
            // neither starts the cooldown nor marks an arrival pad.
            val dest = pad.destination ?: return@registerGlobalReceiver
            lastPadTeleport[player.method_5667()] = now
            // Marking the destination makes that pad ignore this player's activation packets until
            // trackArrivalDepartures sees them step off; without it the player would bounce
            // straight back.
            arrivalPad[player.method_5667()] = dest.method_10062()
            arrivalOffTicks[player.method_5667()] = 0
            // Centres the player on the destination block. For example, dest (10, 64, -3) becomes
            // (10.5, 64.0, -2.5), with feet at the block's own y.
            val dx = dest.method_10263() + 0.5
            val dy = dest.method_10264().toDouble()
            val dz = dest.method_10260() + 0.5
            // The teleport keeps the player's current yaw and pitch.
            player.field_13987.method_14363(dx, dy, dz, player.method_36454(), player.method_36455())
            // The sound plays at the destination with no excluded player, so the teleported player
            // hears it as well.
            level.method_43128(null, dx, dy, dz, class_3417.field_14879, class_3419.field_15245, 0.6f, 1.0f)
        }

        ServerPlayNetworking.registerGlobalReceiver(SetTeleportPadDestPayload.TYPE) { payload, context ->
            val player = context.player()
            // Range and loading are checked against the destination. The pad being linked only has
            // to be loaded and hold a pad block.
            val level = validatedLevel(player, payload.destPos) ?: return@registerGlobalReceiver
            if (level.method_8320(payload.destPos).method_26204() !is TeleportPadBlock) return@registerGlobalReceiver
            if (!level.method_8477(payload.padPos)) return@registerGlobalReceiver
            if (level.method_8320(payload.padPos).method_26204() !is TeleportPadBlock) return@registerGlobalReceiver
            // Claim permission is checked on the pad whose link changes, not on the destination.
            if (!ClaimPermissions.canModify(player, payload.padPos)) {
                denyModify(player); return@registerGlobalReceiver
            }
            val pad = level.method_8321(payload.padPos) as? TeleportPadBlockEntity ?: return@registerGlobalReceiver
            pad.setDestination(payload.destPos)
            player.method_7353(class_2561.method_43470("Teleport pad linked!"), true)
        }

        ServerPlayNetworking.registerGlobalReceiver(SetElevatorAxisPayload.TYPE) { payload, context ->
            val player = context.player()
            // Axis changes need only range and claim checks, not operator level.
            val level = validatedLevel(player, payload.pos) ?: return@registerGlobalReceiver
            if (!ClaimPermissions.canModify(player, payload.pos)) {
                denyModify(player); return@registerGlobalReceiver
            }
            val state = level.method_8320(payload.pos)
            // If the block is no longer an elevator, the packet is dropped without a message.
            if (state.method_26204() is ElevatorBlock) {
                level.method_8652(payload.pos, state.method_11657(ElevatorBlock.AXIS, payload.axis), 3)
            }
        }

        ServerPlayNetworking.registerGlobalReceiver(SetElevatorDirectionPayload.TYPE) { payload, context ->
            val player = context.player()
            // Direction is applied only when its axis is horizontal; up and down are ignored
            // silently.
            val level = validatedLevel(player, payload.pos) ?: return@registerGlobalReceiver
            if (!ClaimPermissions.canModify(player, payload.pos)) {
                denyModify(player); return@registerGlobalReceiver
            }
            // Only horizontal directions make sense as an exit side.
            if (level.method_8320(payload.pos).method_26204() is ElevatorBlock &&
                payload.direction.method_10166().method_10179()
            ) {
                (level.method_8321(payload.pos) as? ElevatorBlockEntity)?.setArrivalDirection(payload.direction)
            }
        }

        ServerPlayNetworking.registerGlobalReceiver(SetElevatorMimicPayload.TYPE) { payload, context ->
            val player = context.player()
            val level = validatedLevel(player, payload.pos) ?: return@registerGlobalReceiver
            if (!ClaimPermissions.canModify(player, payload.pos)) {
                denyModify(player); return@registerGlobalReceiver
            }
            val elevator = level.method_8321(payload.pos) as? ElevatorBlockEntity ?: return@registerGlobalReceiver
            // The texture source is the main-hand stack; an empty hand means reset.
            val stack = player.method_6047()
            if (stack.method_7960()) {
                elevator.setMimic(null)
                player.method_7353(class_2561.method_43470("Elevator: texture reset to Quartz"), true)
                return@registerGlobalReceiver
            }
            val item = stack.method_7909()
            // Only block items can supply a texture. Other items get an action-bar hint and leave
            // the mimic unchanged.
            if (item !is class_1747) {
                player.method_7353(class_2561.method_43470("Elevator: hold a full block to copy its texture"), true)
                return@registerGlobalReceiver
            }
            // Only allow mimicking a full solid block — no torches/slabs/partials.
            val mimic = item.method_7711().method_9564()
            // The block's default state must render as a plain model and be a full cube, measured
            // at the elevator's position.
            if (mimic.method_26217() == class_2464.field_11458 && mimic.method_26234(level, payload.pos)) {
                elevator.setMimic(mimic)
            } else {
                player.method_7353(class_2561.method_43470("Elevator: that must be a full, solid block"), true)
            }
        }

        ServerPlayNetworking.registerGlobalReceiver(RotateElevatorMimicPayload.TYPE) { payload, context ->
            val player = context.player()
            val level = validatedLevel(player, payload.pos) ?: return@registerGlobalReceiver
            if (!ClaimPermissions.canModify(player, payload.pos)) {
                denyModify(player); return@registerGlobalReceiver
            }
            val elevator = level.method_8321(payload.pos) as? ElevatorBlockEntity ?: return@registerGlobalReceiver
            // With no mimic set there is nothing to rotate, so the packet is ignored.
            val current = elevator.mimicState ?: return@registerGlobalReceiver
            elevator.setMimic(rotate(current))
        }

        ServerPlayNetworking.registerGlobalReceiver(SetDungeonCreatorPayload.TYPE) { payload, context ->
            val player = context.player()
            val level = validatedLevel(player, payload.pos) ?: return@registerGlobalReceiver
            // Dungeon blocks need operator permission level 2 in addition to the claim check used
            // by every editing handler.
            if (!player.method_5687(2)) {
                denyDungeonEdit(player); return@registerGlobalReceiver
            }
            if (!ClaimPermissions.canModify(player, payload.pos)) {
                denyModify(player); return@registerGlobalReceiver
            }
            val creator = level.method_8321(payload.pos) as? DungeonCreatorBlockEntity
                ?: return@registerGlobalReceiver
            // An unknown room type falls back to "normal" instead of rejecting the whole packet.
            val roomType = payload.roomType.takeIf { it in DungeonCreatorBlockEntity.ROOM_TYPES }
                ?: "normal"
            // Names are sanitized and every number is clamped, so the block entity only receives
            // values in these ranges; for example, weight 0 becomes 1 and sizeY 300 becomes 256.
            creator.applySettings(
                sanitizeRoomId(payload.roomName),
                sanitizeRoomId(payload.roomSet),
                roomType,
                payload.weight.coerceIn(1, 100),
                payload.sizeX.coerceIn(1, 512),
                payload.sizeY.coerceIn(1, 256),
                payload.sizeZ.coerceIn(1, 512),
                payload.offsetX.coerceIn(-512, 512),
                payload.offsetY.coerceIn(-512, 512),
                payload.offsetZ.coerceIn(-512, 512)
            )
        }

        ServerPlayNetworking.registerGlobalReceiver(SetDungeonMarkerPayload.TYPE) { payload, context ->
            val player = context.player()
            val level = validatedLevel(player, payload.pos) ?: return@registerGlobalReceiver
            if (!player.method_5687(2)) {
                denyDungeonEdit(player); return@registerGlobalReceiver
            }
            if (!ClaimPermissions.canModify(player, payload.pos)) {
                denyModify(player); return@registerGlobalReceiver
            }
            val state = level.method_8320(payload.pos)
            if (state.method_26204() is DungeonMarkerBlock) {
                level.method_8652(
                    payload.pos,
                    state
                        .method_11657(DungeonMarkerBlock.MARKER_TYPE, payload.markerType)
                        .method_11657(DungeonMarkerBlock.FACING, payload.facing),
                    3
                )
                (level.method_8321(payload.pos) as? DungeonMarkerBlockEntity)?.let { marker ->
                    marker.applyYaw(payload.yaw)
                    // Switching away from ALPHA clears the stored species, so no leftover species
                    // stays on a non-alpha marker.
                    if (payload.markerType != DungeonMarkerType.ALPHA) marker.applyAlphaSpecies("")
                }
            }
        }

        ServerPlayNetworking.registerGlobalReceiver(SetDungeonMarkerSpeciesPayload.TYPE) { payload, context ->
            val player = context.player()
            val level = validatedLevel(player, payload.pos) ?: return@registerGlobalReceiver
            if (!player.method_5687(2)) {
                denyDungeonEdit(player); return@registerGlobalReceiver
            }
            if (!ClaimPermissions.canModify(player, payload.pos)) {
                denyModify(player); return@registerGlobalReceiver
            }
            val state = level.method_8320(payload.pos)
            if (state.method_26204() is DungeonMarkerBlock) {
                // A species is stored only when the marker is already ALPHA; otherwise the species
                // is cleared even if the packet carried one.
                val species = if (state.method_11654(DungeonMarkerBlock.MARKER_TYPE) == DungeonMarkerType.ALPHA) {
                    payload.alphaSpecies
                } else {
                    ""
                }
                (level.method_8321(payload.pos) as? DungeonMarkerBlockEntity)?.applyAlphaSpecies(species)
            }
        }

        ServerPlayNetworking.registerGlobalReceiver(SetDungeonCornerPayload.TYPE) { payload, context ->
            val player = context.player()
            val level = validatedLevel(player, payload.pos) ?: return@registerGlobalReceiver
            if (!player.method_5687(2)) {
                denyDungeonEdit(player); return@registerGlobalReceiver
            }
            if (!ClaimPermissions.canModify(player, payload.pos)) {
                denyModify(player); return@registerGlobalReceiver
            }
            val corner = level.method_8321(payload.pos) as? DungeonCornerBlockEntity
                ?: return@registerGlobalReceiver
            // Corner names go through the same sanitizer as creator names, so Detect's exact
            // string comparison can match them.
            corner.applySettings(
                sanitizeRoomId(payload.roomName),
                sanitizeRoomId(payload.roomSet)
            )
        }

        ServerPlayNetworking.registerGlobalReceiver(DetectDungeonBoundsPayload.TYPE) { payload, context ->
            val player = context.player()
            val level = validatedLevel(player, payload.pos) ?: return@registerGlobalReceiver
            if (!player.method_5687(2)) {
                denyDungeonEdit(player); return@registerGlobalReceiver
            }
            if (!ClaimPermissions.canModify(player, payload.pos)) {
                denyModify(player); return@registerGlobalReceiver
            }
            val creator = level.method_8321(payload.pos) as? DungeonCreatorBlockEntity
                ?: return@registerGlobalReceiver
            // Matching is by both room name and room set, so an empty name or set cannot be
            // searched for.
            if (creator.roomName.isEmpty() || creator.roomSet.isEmpty()) {
                player.method_7353(
                    class_2561.method_43471("message.delta.dungeon_detect.unnamed"),
                    true
                )
                return@registerGlobalReceiver
            }

            // Fast path: the corner index or a loaded-chunk scan found the corner, so bounds are
            // applied immediately.
            findMatchingCorner(level, payload.pos, creator.roomName, creator.roomSet)?.let { corner ->
                applyDetectedDungeonBounds(player, creator, payload.pos, corner.method_11016())
                return@registerGlobalReceiver
            }

            // Slow path: the saved-chunk search runs asynchronously and reports back later.
            startLegacyDungeonCornerSearch(
                player, level, payload.pos, creator.roomName, creator.roomSet
            )
        }

        ServerPlayNetworking.registerGlobalReceiver(SetPlateDefaultsPayload.TYPE) { payload, context ->
            val id = context.player().method_7334().id
            // Preferences are keyed by profile id and touch no block, so no range or claim check
            // applies.
            MovementPlateDefaults.set(id, MovementPlateDefaults.Prefs(payload.omnidirectional, payload.invisible))
        }

        // Per-player arrival/cooldown state can be dropped as soon as the player leaves the server.
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            val id = handler.field_14140.method_7334().id
            // All per-player maps are cleared on disconnect; arrival state also expires in
            // trackArrivalDepartures if the player is not found.
            MovementPlateDefaults.remove(id)
            lastPadTeleport.remove(handler.field_14140.method_5667())
            arrivalPad.remove(handler.field_14140.method_5667())
            arrivalOffTicks.remove(handler.field_14140.method_5667())
        }

        // Releases arrival pads once their players have stepped off.
        ServerTickEvents.END_SERVER_TICK.register { server ->
            trackArrivalDepartures(server)
        }

        // Plate flags are written straight into the block state after the range and claim checks.
        ServerPlayNetworking.registerGlobalReceiver(SetPlatePropertyPayload.TYPE) { payload, context ->
            val player = context.player()
            val level = validatedLevel(player, payload.pos) ?: return@registerGlobalReceiver
            if (!ClaimPermissions.canModify(player, payload.pos)) {
                denyModify(player); return@registerGlobalReceiver
            }
            val state = level.method_8320(payload.pos)
            if (state.method_26204() is MovementPlateBlock) {
                level.method_8652(
                    payload.pos,
                    state
                        .method_11657(MovementPlateBlock.OMNIDIRECTIONAL, payload.omnidirectional)
                        .method_11657(MovementPlateBlock.INVISIBLE, payload.invisible),
                    3
                )
            }
        }
    }

    /** Swap X -> Y -> Z -> X for axis-bearing blocks; rotate 90° CW around +Y otherwise. */
    private fun rotate(state: class_2680): class_2680 =
        if (state.method_28498(class_2741.field_12496)) {
            // Cycles through the three axes. For example, a log on axis X becomes Y, then Z, then
            // X again after three presses.
            when (state.method_11654(class_2741.field_12496)) {
                class_2350.class_2351.field_11048 -> state.method_11657(class_2741.field_12496, class_2350.class_2351.field_11052)
                class_2350.class_2351.field_11052 -> state.method_11657(class_2741.field_12496, class_2350.class_2351.field_11051)
                class_2350.class_2351.field_11051 -> state.method_11657(class_2741.field_12496, class_2350.class_2351.field_11048)
            }
        } else {
            // Blocks without an axis property turn clockwise by 90 degrees instead.
            state.method_26186(class_2470.field_11463)
        }

    /**
     * Shown in the action bar, not the chat log.
     */
    private fun denyModify(player: class_3222) {
        player.method_7353(class_2561.method_43470("You don't have permission to change that here."), true)
    }

    /**
     * Shown in the action bar; used when the player lacks permission level 2.
     */
    private fun denyDungeonEdit(player: class_3222) {
        player.method_7353(class_2561.method_43470("You don't have permission to edit dungeon blocks."), true)
    }

    /**
     * For example, "  Great Hall #2 " becomes "great hall #2" and then "greathall2". Anything over
     * 32 characters is cut off after filtering.
     */
    private fun sanitizeRoomId(raw: String): String =
        raw.trim()
            .lowercase()
            .filter { it in 'a'..'z' || it in '0'..'9' || it == '_' || it == '-' }
            .take(32)

    private fun findMatchingCorner(
        level: class_3218,
        origin: class_2338,
        roomName: String,
        roomSet: String
    ): DungeonCornerBlockEntity? {
        // Distances are compared squared; a 1000-block radius gives 1,000,000.
        val radiusSqr = DETECT_RADIUS.toDouble() * DETECT_RADIUS.toDouble()
        val index = DungeonCornerIndex.get(level)
        // Index candidates are checked against the live block entity, because an entry may be
        // stale or hold outdated names.
        for (cornerPos in index.candidates(origin, roomName, roomSet, radiusSqr)) {
            val corner = level.method_8321(cornerPos) as? DungeonCornerBlockEntity
            // Only a live corner whose current names match is returned; index entries alone are
            // never trusted.
            if (corner?.roomName == roomName && corner.roomSet == roomSet) {
                return corner
            }
            if (corner == null) {
                // Stale entry: drop it so later lookups don't probe the same block again.
                index.remove(cornerPos)
            } else {
                // Refresh the entry with the corner's current names before falling back to a loaded-chunk scan.
                index.record(cornerPos, corner.roomName, corner.roomSet)
            }
        }

        // The arithmetic shift floors, so x = -1 maps to chunk -1, not 0.
        val chunkX = origin.method_10263() shr 4
        val chunkZ = origin.method_10260() shr 4
        // Rounds up to whole chunks: (1000 + 15) / 16 = 63, giving a 127 by 127 grid of 16129
        // offsets.
        val radiusChunks = (DETECT_RADIUS /* blocks */ + 15) / 16
        val offsets = ArrayList<IntArray>((radiusChunks * 2 + 1) * (radiusChunks * 2 + 1))
        for (dx in -radiusChunks..radiusChunks) {
            for (dz in -radiusChunks..radiusChunks) offsets.add(intArrayOf(dx, dz))
        }
        // Probe nearby chunks first.
        offsets.sortBy { it[0] * it[0] + it[1] * it[1] }

        for ((dx, dz) in offsets) {
            // Chunks the lookup returns null for are skipped; this pass only reads chunks the
            // chunk manager gives back.
            val chunk = level.method_14178().method_21730(chunkX + dx, chunkZ + dz) ?: continue
            val corner = findCornerInChunk(chunk, origin, roomName, roomSet, radiusSqr)
            if (corner != null) {
                // Recording the hit lets the next Detect for this room find it through the index
                // without scanning.
                index.record(corner.method_11016(), corner.roomName, corner.roomSet)
                return corner
            }
        }
        return null
    }

    private fun startLegacyDungeonCornerSearch(
        player: class_3222,
        level: class_3218,
        creatorPos: class_2338,
        roomName: String,
        roomSet: String
    ) {
        // Searches are shared by dimension id, packed creator position and room names, so repeated
        // presses join one search.
        val key = DungeonBoundsSearchKey(
            level.method_27983().method_29177().toString(),
            creatorPos.method_10063(),
            roomName,
            roomSet
        )
        var createdSearch: ActiveDungeonBoundsSearch? = null
        // computeIfAbsent runs the lambda only when the key is new, so createdSearch is non-null
        // only for the caller that started the disk search.
        val search = activeDungeonBoundsSearches.computeIfAbsent(key) {
            ActiveDungeonBoundsSearch(
                roomName,
                roomSet,
                DungeonCornerDiskSearch.find(level, creatorPos, roomName, roomSet, DETECT_RADIUS)
            ).also { createdSearch = it }
        }
        // The set ignores duplicates, so pressing Detect again while waiting does not repeat the
        // message.
        if (search.waitingPlayers.add(player.method_5667())) {
            player.method_7353(class_2561.method_43470("Searching saved chunks for a matching corner..."), true)
        }

        // Callers that joined an existing search return here; only the starter attaches the
        // completion handler.
        val startedSearch = createdSearch ?: return
        val server = level.method_8503()
        startedSearch.future.whenComplete { cornerPos, failure ->
            server.execute {
                // The two-argument remove deletes the entry only if it still maps to this search,
                // not to a newer one under the same key.
                activeDungeonBoundsSearches.remove(key, startedSearch)
                for (waitingPlayerId in startedSearch.waitingPlayers) {
                    // Players who went offline are skipped.
                    val waitingPlayer = server.method_3760().method_14602(waitingPlayerId) ?: continue
                    finishLegacyDungeonCornerSearch(
                        waitingPlayer,
                        level,
                        creatorPos,
                        startedSearch.roomName,
                        startedSearch.roomSet,
                        cornerPos,
                        failure
                    )
                }
            }
        }
    }

    private fun finishLegacyDungeonCornerSearch(
        player: class_3222,
        searchedLevel: class_3218,
        creatorPos: class_2338,
        roomName: String,
        roomSet: String,
        cornerPos: class_2338?,
        failure: Throwable?
    ) {
        // Re-run every authority check on the server thread before applying the search result.
        val level = validatedLevel(player, creatorPos) ?: return
        // A player who changed dimension since the search started gets no result, because the
        // corner position belongs to another world.
        if (level !== searchedLevel) return
        if (!player.method_5687(2)) {
            denyDungeonEdit(player)
            return
        }
        if (!ClaimPermissions.canModify(player, creatorPos)) {
            denyModify(player)
            return
        }
        val creator = level.method_8321(creatorPos) as? DungeonCreatorBlockEntity ?: return
        // If the creator's names changed while searching, the result belongs to an old request and
        // is dropped.
        if (creator.roomName != roomName || creator.roomSet != roomSet) {
            player.method_7353(class_2561.method_43470("Dungeon creator settings changed; press Detect again."), true)
            return
        }
        // An exceptional completion and a null position are reported the same way, as no matching
        // corner.
        if (failure != null || cornerPos == null) {
            player.method_7353(
                class_2561.method_43469("message.delta.dungeon_detect.no_corner", roomName),
                true
            )
            return
        }

        // The found position is re-read, because the corner may have been broken or renamed since
        // the saved chunk was read.
        val corner = level.method_8321(cornerPos) as? DungeonCornerBlockEntity
        if (corner?.roomName == roomName && corner.roomSet == roomSet) {
            DungeonCornerIndex.get(level).record(cornerPos, corner.roomName, corner.roomSet)
            applyDetectedDungeonBounds(player, creator, creatorPos, cornerPos)
            return
        }
        // A position that no longer holds a matching corner is dropped from the index.
        DungeonCornerIndex.get(level).remove(cornerPos)
        player.method_7353(
            class_2561.method_43469("message.delta.dungeon_detect.no_corner", roomName),
            true
        )
    }

    /** Preserve Detect's strict diagonal requirement and interior-bounds conversion in one shared place. */
    private fun applyDetectedDungeonBounds(
        player: class_3222,
        creator: DungeonCreatorBlockEntity,
        creatorPos: class_2338,
        cornerPos: class_2338
    ) {
        // Bounds are the interior strictly between the two blocks. For example, creator (0, 64, 0)
        // and corner (10, 70, -5) give min (1, 65, -4) and max (9, 69, -1).
        val minX = min(creatorPos.method_10263(), cornerPos.method_10263()) + 1
        val minY = min(creatorPos.method_10264(), cornerPos.method_10264()) + 1
        val minZ = min(creatorPos.method_10260(), cornerPos.method_10260()) + 1
        val maxX = max(creatorPos.method_10263(), cornerPos.method_10263()) - 1
        val maxY = max(creatorPos.method_10264(), cornerPos.method_10264()) - 1
        val maxZ = max(creatorPos.method_10260(), cornerPos.method_10260()) - 1
        // Both blocks must differ by at least 2 on every axis. A corner at x = 1 gives minX 1 and
        // maxX 0, so it is rejected.
        if (maxX < minX || maxY < minY || maxZ < minZ) {
            player.method_7353(
                class_2561.method_43471("message.delta.dungeon_detect.not_diagonal"),
                true
            )
            return
        }

        // Continuing the example: the size is 9 by 5 by 4 and the offsets are (1, 1, -4), all
        // clamped to the same ranges as manual edits.
        val sizeX = (maxX - minX + 1).coerceIn(1, 512)
        val sizeY = (maxY - minY + 1).coerceIn(1, 256)
        val sizeZ = (maxZ - minZ + 1).coerceIn(1, 512)
        // Name, set, type and weight are written back unchanged; only size and offset come from
        // the detection.
        creator.applySettings(
            creator.roomName,
            creator.roomSet,
            creator.roomType,
            creator.weight,
            sizeX, sizeY, sizeZ,
            (minX - creatorPos.method_10263()).coerceIn(-512, 512),
            (minY - creatorPos.method_10264()).coerceIn(-512, 512),
            (minZ - creatorPos.method_10260()).coerceIn(-512, 512)
        )
        player.method_7353(
            class_2561.method_43469("message.delta.dungeon_detect.success", sizeX, sizeY, sizeZ),
            true
        )
    }

    /**
     * Returns the first match in the chunk's block-entity iteration order, not the nearest one.
     * The radius check drops corners in the outer parts of the square chunk grid.
     */
    private fun findCornerInChunk(
        chunk: class_2818,
        origin: class_2338,
        roomName: String,
        roomSet: String,
        radiusSqr: Double
    ): DungeonCornerBlockEntity? =
        chunk.method_12214().values.firstOrNull { entity ->
            entity is DungeonCornerBlockEntity &&
                entity.roomName == roomName &&
                entity.roomSet == roomSet &&
                entity.method_11016().method_10262(origin) <= radiusSqr
        } as? DungeonCornerBlockEntity

    private fun trackArrivalDepartures(server: MinecraftServer) {
        // Skips the per-tick scan when nobody is on an arrival pad.
        if (arrivalPad.isEmpty()) return
        val iter = arrivalPad.entries.iterator()
        while (iter.hasNext()) {
            val (uuid, padPos) = iter.next()
            // Players no longer in the player list lose their arrival state at once.
            val player = server.method_3760().method_14602(uuid)
            if (player == null) {
                iter.remove()
                arrivalOffTicks.remove(uuid)
                continue
            }
            val box = player.method_5829()
            // The player counts as on the pad while the bounding box overlaps the pad's column on
            // X and Z, ignoring height. For example, a pad at x = 5 needs box maxX > 5 and minX <
            // 6.
            val onPad = box.field_1320 > padPos.method_10263() && box.field_1323 < padPos.method_10263() + 1 &&
                box.field_1324 > padPos.method_10260() && box.field_1321 < padPos.method_10260() + 1
            if (onPad) {
                arrivalOffTicks[uuid] = 0
            } else {
                // The counter resets whenever the player is on the pad, so only 5 consecutive
                // off-pad ticks release it.
                val off = (arrivalOffTicks[uuid] ?: 0) + 1
                if (off >= ARRIVAL_LEAVE_TICKS) {
                    iter.remove()
                    arrivalOffTicks.remove(uuid)
                } else {
                    arrivalOffTicks[uuid] = off
                }
            }
        }
    }

    /**
     * Shared validation for operable-block packets. Returns the player's current world when the player is not a
     * spectator and [pos] is loaded and within interaction range; otherwise null.
     */
    private fun validatedLevel(player: class_3222, pos: class_2338): class_3218? {
        if (player.method_7325()) return null
        val level = player.method_51469()
        if (!level.method_8477(pos)) return null
        // The comparison is squared, so 100 means 10 blocks, measured from the player's block
        // position.
        if (player.method_24515().method_10262(pos) > 100.0) return null
        return level
    }

    // Minimum ticks between two pad teleports of the same player.
    private const val TELEPORT_COOLDOWN_TICKS = 10L

    /**
     * Game time of each player's last accepted pad teleport.
     */
    private val lastPadTeleport = ConcurrentHashMap<UUID, Long>()

    // Destination pad each player arrived on; that pad ignores the player until they step off it.
    private val arrivalPad = ConcurrentHashMap<UUID, class_2338>()

    // Consecutive ticks a tracked player has been off their arrival pad. A small threshold tolerates
    // a brief position blip before the arrival pad is released.
    private val arrivalOffTicks = ConcurrentHashMap<UUID, Int>()
    /**
     * Consecutive off-pad ticks needed before the arrival pad is released.
     */
    private const val ARRIVAL_LEAVE_TICKS = 5

    /**
     * One in-flight saved-chunk search. It keeps the names it was started with so that
     * finishLegacyDungeonCornerSearch can detect changed settings.
     */
    private class ActiveDungeonBoundsSearch(
        val roomName: String,
        val roomSet: String,
        val future: CompletableFuture<class_2338?>
    ) {
        /**
         * A concurrent set, because players can join the search while it runs.
         */
        val waitingPlayers: MutableSet<UUID> = ConcurrentHashMap.newKeySet()
    }

    /**
     * A data class, so equal fields give equal keys and duplicate Detect presses map to the same
     * search.
     */
    private data class DungeonBoundsSearchKey(
        val dimension: String,
        val creatorPos: Long,
        val roomName: String,
        val roomSet: String
    )

    /**
     * Entries are added when a search starts and removed on the server thread once it completes.
     */
    private val activeDungeonBoundsSearches = ConcurrentHashMap<DungeonBoundsSearchKey, ActiveDungeonBoundsSearch>()

    // Search radius in blocks around the creator when looking for a matching corner.
    private const val DETECT_RADIUS = 1000
}
