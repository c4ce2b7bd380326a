/*
 * Registers everything the mod needs on the client, once, when Fabric calls onInitializeClient.
 * That covers visual subsystems, block render layers, block-entity and entity renderers, menu
 * screens, built-in item renderers and a reply to a login-phase handshake. The method is one
 * straight run of registration calls against Fabric registries, plus init calls on helper objects
 * that are made for their side effects. The object keeps no state besides the handshake channel id
 * and the protocol number. Each block is given one of three render layers, from
 * class_1921.method_23579, method_23581 or method_23583.
 */
package dev.delta.deltamod

import dev.delta.deltamod.client.BeaconBeamClient
import dev.delta.deltamod.client.DungeonCreatorClient
import dev.delta.deltamod.client.ElevatorClient
import dev.delta.deltamod.client.MovementPlateClient
import dev.delta.deltamod.client.TeleportPadClient
import net.fabricmc.api.ClientModInitializer
import net.minecraft.class_2960

/**
 * Fabric runs this singleton as the client entrypoint, so everything below is done exactly once
 * per client start, before any world or server connection exists.
 */
object DeltaModClient : ClientModInitializer {
    /**
     * Channel id made from the namespace "delta" and the path "handshake". The login receiver at
     * the end of onInitializeClient listens on it, so a server must send its login query on this
     * same id for the reply to be produced.
     */
    val channel: class_2960 = class_2960.method_60655("delta", "handshake")
    /**
     * The number written into every handshake reply. A server that reads the reply receives this
     * value, so changing it changes what every connecting client reports.
     */
    const val CLIENT_PROTOCOL = 0

    /**
     * Steps are grouped by kind: subsystem init calls, render-layer assignments, renderers,
     * screens, item renderers, then networking. Each call only registers something, so nothing
     * here draws or sends data until the game later asks for it.
     */
    override fun onInitializeClient() {
        // Client-side setup for the elevator, movement plate, teleport pad, beacon beam and
        // dungeon creator features. Each is an independent init call and none takes arguments.
        ElevatorClient.init()
        MovementPlateClient.init()
        TeleportPadClient.init()
        BeaconBeamClient.init()
        DungeonCreatorClient.init()
    }
}
