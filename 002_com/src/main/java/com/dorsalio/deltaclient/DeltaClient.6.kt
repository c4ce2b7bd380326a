/*
 * Connects server payloads to client-side state: each receiver registered in onInitializeClient
 * either writes straight into a repository or PokedexData field, or hands a cutscene or cinematic
 * start to an executor through execute. The cutscene and cinematic objects report back through
 * callback properties assigned here, and those callbacks send reply packets to the server.
 * isDisabled is the one piece of shared state: the handshake receiver sets it, and every outbound
 * callback checks it together with ClientPlayNetworking.canSend before sending. The callbacks are
 * assigned in the same pass as the receivers, so they exist before any cinematic started by a
 * packet can finish.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.bedrock.ArrowBedrockModelRepository
import com.dorsalio.deltaclient.disguise.DisguiseRenderer
import com.dorsalio.deltaclient.disguise.DisguiseRepository
import com.dorsalio.deltaclient.items.ServerItemRepository
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway
import com.dorsalio.deltaclient.network.arrow.ArrowBedrockModelPayload
import com.dorsalio.deltaclient.network.disguise.DisguiseAnimationPacket
import com.dorsalio.deltaclient.network.disguise.DisguiseUpdatePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.items.AnimationFlagUpdatePacket
import com.dorsalio.deltaclient.network.items.ItemManifestPacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualCompletePacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneFinishedPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutscenePacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.DarkraiDefeatCutscenePacket
import com.dorsalio.deltaclient.network.palkia.DarkraiEntranceCutscenePacket
import com.dorsalio.deltaclient.network.palkia.DialgaTimeReversalPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneGoPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeGuardianFlyawayPacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutsceneV2Packet
import com.dorsalio.deltaclient.network.pokedex.EggGroupDataPacket
import com.dorsalio.deltaclient.network.pokedex.EvolutionDataPacket
import com.dorsalio.deltaclient.network.pokedex.ImplementedDataPacket
import com.dorsalio.deltaclient.network.pokedex.LocationDataPacket
import com.dorsalio.deltaclient.network.pokedex.TutorLearnsetDataPacket
import com.dorsalio.deltaclient.network.skinoverlay.SkinOverlaySyncPacket
import com.dorsalio.deltaclient.network.wish.WishCinematicCompletePacket
import com.dorsalio.deltaclient.network.wish.WishCinematicPacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.DialgaTimeReversal
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.skinoverlay.SkinOverlayClient
import com.dorsalio.deltaclient.wish.WishCinematic
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_243
import net.minecraft.class_310

object DeltaClient : ClientModInitializer {
	/**
	 * Starts false and changes only in the handshake receiver, because the setter is private.
	 * While it is true, every completion callback below skips its reply, but all receivers still
	 * apply incoming data.
	 */
	var isDisabled = false
        private set

	/**
	 * Registers every receiver and assigns every callback once. A packet type with no receiver
	 * registered here is not handled by this object.
	 */
	override fun onInitializeClient() {
        // The manifest replaces the repository contents rather than merging. The map is cleared
        // first and then refilled keyed by item id, so an empty manifest leaves it empty and a
        // repeated id keeps the last entry.
        ClientPlayNetworking.registerGlobalReceiver(ItemManifestPacket.ID) { packet, _ ->
            ServerItemRepository.items.clear()
            packet.items.forEach { ServerItemRepository.items[it.id] = it }
        }

        // Each update toggles one flag: enabled adds it to serverItemAnimationFlags and disabled
        // removes it. Receiving the same update twice has the effect the collection gives to a
        // repeated add or remove.
        ClientPlayNetworking.registerGlobalReceiver(AnimationFlagUpdatePacket.ID) { packet, _ ->
            val flag = packet.flag
            if (packet.enabled) {
                ServerItemRepository.serverItemAnimationFlags.add(flag)
            } else {
                ServerItemRepository.serverItemAnimationFlags.remove(flag)
            }
        }

        // Model data is stored per entity id without going through execute. The context parameter
        // is not used.
        ClientPlayNetworking.registerGlobalReceiver(ArrowBedrockModelPayload.ID) { packet, ctx ->
            ArrowBedrockModelRepository.put(packet.entityId, packet.data)
        }


        // Entries are applied in packet order. A null speciesId removes the player's disguise, and
        // any other value replaces it with the species, aspects and scale from the entry.
        ClientPlayNetworking.registerGlobalReceiver(DisguiseUpdatePacket.ID) { packet, _ ->
            for (entry in packet.entries) {
                val speciesId = entry.speciesId
                if (speciesId == null) {
                    DisguiseRepository.remove(entry.player)
                } else {
                    DisguiseRepository.set(
                        entry.player,
                        DisguiseRepository.Disguise(speciesId, entry.aspects, entry.scale)
                    )
                }
            }
        }

	// Only CRY goes through execute. PHYSICAL is queued directly on the thread the receiver runs
	// on.
	ClientPlayNetworking.registerGlobalReceiver(DisguiseAnimationPacket.ID) { packet, ctx ->
            when (packet.animation) {
                DisguiseAnimationPacket.Animation.CRY -> {
                    // Falls back to the disguise cry queue when the own cry isn't played in first person.
                    ctx.client().execute {
                        // playOwnCryInFirstPerson must return true when it handled the cry itself.
                        // Otherwise the cry would play twice, once there and once through the
                        // disguise queue.
                        if (!playOwnCryInFirstPerson(ctx.client(), packet.player)) {
                            DisguiseRenderer.queueAnimation(packet.player, listOf("cry"))
                        }
                    }
                }
                DisguiseAnimationPacket.Animation.PHYSICAL -> {
                    // The extra true argument is passed only for physical animations. Cries are
                    // queued without it.
                    DisguiseRenderer.queueAnimation(packet.player, listOf("physical"), true)
                }
                // A packet whose animation is null is accepted and ignored.
                null -> {}
	    }
	}

        // replaceAll and the entries are passed through unchanged, so SkinOverlayClient decides
        // whether this sync merges or replaces.
        ClientPlayNetworking.registerGlobalReceiver(SkinOverlaySyncPacket.ID) { packet, _ ->
            SkinOverlayClient.apply(packet.replaceAll, packet.entries)
        }

        // The start is queued through execute rather than run inside the receiver. The same
        // pattern is used for every cinematic and cutscene packet below.
        ClientPlayNetworking.registerGlobalReceiver(WishCinematicPacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                WishCinematic.queueServerStart(packet.target, packet.shiny)
            }
        }

        // Replies only for instances marked serverDriven, so a cinematic that a server packet did
        // not start sends nothing back. canSend also blocks the reply when the server has not
        // registered that channel.
        WishCinematic.onServerCompletedCallback = { inst ->
            if (inst.serverDriven && !isDisabled && ClientPlayNetworking.canSend(WishCinematicCompletePacket.ID)) {
                ClientPlayNetworking.send(WishCinematicCompletePacket())
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(LakeGuardianRitualPacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                LakeGuardianCinematic.queueServerStart(packet.ritualId, packet.target, packet.guardianAspects)
            }
        }

        // The reply carries inst.ritualId, so the server receives the id it sent in
        // LakeGuardianRitualPacket.
        LakeGuardianCinematic.onServerCompletedCallback = { inst ->
            if (inst.serverDriven && !isDisabled && ClientPlayNetworking.canSend(LakeGuardianRitualCompletePacket.ID)) {
                ClientPlayNetworking.send(LakeGuardianRitualCompletePacket(inst.ritualId))
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(CyrusCutscenePacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                // The three focus doubles from the packet become one class_243 value for the focus
                // point.
                CyrusCutscene.queueServerStart(packet.cutsceneId, class_243(packet.focusX, packet.focusY, packet.focusZ))
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(CyrusCutsceneCancelPacket.ID) { packet, _ ->
            class_310.method_1551().execute { CyrusCutscene.serverCancel(packet.cutsceneId) }
        }

        // When CyrusCutscene invokes onCompleteCallback, the client sends
        // CyrusCutsceneStartedPacket with the same id. Unlike the Wish and Lake Guardian
        // callbacks, there is no serverDriven check, because only the id is received.
        CyrusCutscene.onCompleteCallback = { cutsceneId ->
            if (!isDisabled && ClientPlayNetworking.canSend(CyrusCutsceneStartedPacket.ID))
                ClientPlayNetworking.send(CyrusCutsceneStartedPacket(cutsceneId))
        }

        // onServerCompletedCallback maps to CyrusCutsceneFinishedPacket. The two callbacks
        // therefore send different reply types for the same cutscene id.
        CyrusCutscene.onServerCompletedCallback = { cutsceneId ->
            if (!isDisabled && ClientPlayNetworking.canSend(CyrusCutsceneFinishedPacket.ID))
                ClientPlayNetworking.send(CyrusCutsceneFinishedPacket(cutsceneId))
        }

        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutscenePacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                PalkiaCutscene.queueServerStart(
                    class_243(packet.focusX, packet.focusY, packet.focusZ),
                    packet.originTransformation,
                )
            }
        }

        // Builds the landing point from the packet's landing coordinates and passes it with the
        // entity id and the yaw.
        ClientPlayNetworking.registerGlobalReceiver(DarkraiEntranceCutscenePacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                PalkiaCutscene.queueDarkraiEntrance(
                    packet.entityId,
                    class_243(packet.landingX, packet.landingY, packet.landingZ),
                    packet.landingYaw,
                )
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(DarkraiDefeatCutscenePacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                // The whole packet is handed to PalkiaCutscene.start, so the packet's fields are
                // read there.
                PalkiaCutscene.start(packet)
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(SpearPillarPortalCutscenePacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                // Uses the same queueServerStart entry as PalkiaCutscene.queueServerStart above,
                // with three fixed booleans (false, false, true) in place of packet data.
                PalkiaCutscene.queueServerStart(
                    class_243(packet.focusX, packet.focusY, packet.focusZ),
                    false,
                    false,
                    true,
                )
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(SpearPillarPortalCutsceneV2Packet.ID) { packet, _ ->
            class_310.method_1551().execute {
                // Same fixed booleans as the portal packet above, plus packet.boss as a fifth
                // argument.
                PalkiaCutscene.queueServerStart(
                    class_243(packet.focusX, packet.focusY, packet.focusZ),
                    false,
                    false,
                    true,
                    packet.boss,
                )
            }
        }

        // The packet carries nothing that is read. Its arrival alone cancels, and no id is passed.
        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutsceneCancelPacket.ID) { _, _ ->
            class_310.method_1551().execute { PalkiaCutscene.serverCancel() }
        }

        ClientPlayNetworking.registerGlobalReceiver(DialgaTimeReversalPacket.ID) { packet, _ ->
            class_310.method_1551().execute { DialgaTimeReversal.duration = packet.durationTicks }
        }

        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeGuardianFlyawayPacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                // Passes effectId and guardianIndex unchanged, along with an origin point built
                // from the three origin coordinates and the heading yaw.
                SpaceTimeGuardianFlyaway.start(
                    packet.effectId,
                    packet.guardianIndex,
                    class_243(packet.originX, packet.originY, packet.originZ),
                    packet.headingYaw,
                )
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutscenePacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                // Two positions are built from the packet, a focus point and a landing point, and
                // passed with the capture, boss and ball entity ids.
                SpaceTimeCaptureCutscene.queueServerStart(
                    packet.captureId,
                    packet.bossEntityId,
                    packet.ballEntityId,
                    class_243(packet.focusX, packet.focusY, packet.focusZ),
                    class_243(packet.landingX, packet.landingY, packet.landingZ),
                )
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneCancelPacket.ID) { packet, _ ->
            class_310.method_1551().execute { SpaceTimeCaptureCutscene.serverCancel(packet.captureId) }
        }

        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneGoPacket.ID) { packet, _ ->
            class_310.method_1551().execute {
                // serverGo receives the server's startGameTime along with the capture id, so the
                // start moment comes from the server value.
                SpaceTimeCaptureCutscene.serverGo(packet.captureId, packet.startGameTime)
            }
        }

        // Sends the Started packet with the capture id when SpaceTimeCaptureCutscene reports
        // completion. It is gated the same way as the Cyrus callbacks.
        SpaceTimeCaptureCutscene.onCompleteCallback = { captureId ->
            if (!isDisabled && ClientPlayNetworking.canSend(SpaceTimeCaptureCutsceneStartedPacket.ID))
                ClientPlayNetworking.send(SpaceTimeCaptureCutsceneStartedPacket(captureId))
        }

		// Each Pokedex payload overwrites its whole PokedexData field on the receiving thread,
		// without execute. Fields from earlier payloads are replaced, not merged.
		ClientPlayNetworking.registerGlobalReceiver(EvolutionDataPacket.TYPE) { payload, _ ->
			PokedexData.evolutions = payload.evolutions
		}

            ClientPlayNetworking.registerGlobalReceiver(LocationDataPacket.TYPE) { payload, _ ->
			PokedexData.locations = payload.locations
		}

		ClientPlayNetworking.registerGlobalReceiver(EggGroupDataPacket.TYPE) { payload, _ ->
			PokedexData.eggGroups = payload.eggGroups
		}

            ClientPlayNetworking.registerGlobalReceiver(TutorLearnsetDataPacket.TYPE) { payload, _ ->
			PokedexData.tutorLearnset = payload.tutorLearnset
		}

            ClientPlayNetworking.registerGlobalReceiver(ImplementedDataPacket.TYPE) { packet, _ ->
			PokedexData.implemented = packet.implemented
		}

		// Sets isDisabled to the negation of accepted. For example, accepted=false makes
		// isDisabled true, which stops all five reply callbacks, and a later accepted=true
		// response turns them back on.
		ClientPlayNetworking.registerGlobalReceiver(HandshakeResponsePacket.ID) { packet, ctx ->
		    this.isDisabled = !packet.accepted

		    if(packet.accepted) {
		        // Both outcomes are only printed to standard output. No other action is taken here
		        // besides setting isDisabled.
		        println("DeltaClient successfully connected to the server!")
		    } else {
		        println("Server refused DeltaClient version. Please update the mod or contact the server owner.")
		    }
		}
	}
}
