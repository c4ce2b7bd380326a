package com.dorsalio.deltaclient.xaeromap

import com.dorsalio.deltaclient.network.swarm.SwarmMapMarkerPacket
import net.minecraft.class_1937
import net.minecraft.class_310
import net.minecraft.class_5321
import java.util.UUID

/**
 * Client store of active Swarm / Space-Time Distortion map markers, fed by
 * [SwarmMapMarkerPacket]. Markers are keyed by the marker id so updates move them
 * and removals delete them.
 */
object SwarmMapMarkers {

    /**
     * A single map marker. [x]/[z] are the centre point in block coordinates;
     * [radius] is the world-block extent of the swarm/distortion area around it. [dimension]
     * is the world it belongs to, so it is only drawn on that world's map.
     */
    data class Marker(
        val x: Double,
        val z: Double,
        val radius: Float,
        val distortion: Boolean,
        val dimension: class_5321<class_1937>
    )

    /**
     * Keyed by marker id, so a repeated id replaces the old marker and does not duplicate it.
     */
    private val markers = HashMap<UUID, Marker>()

    /** Apply a [SwarmMapMarkerPacket]: move the marker, or remove it if marked inactive. */
    fun apply(packet: SwarmMapMarkerPacket) {
        /**
         * Removing an unknown id does nothing, so a repeated removal is harmless.
         */
        if (!packet.active) {
            markers.remove(packet.markerId)
            return
        }

        /**
         * With no client world loaded the update is dropped. The marker takes the current world's
         * dimension, not one sent in the packet.
         */
        val level = class_310.method_1551().field_1687 ?: return
        markers[packet.markerId] = Marker(
            x = packet.x,
            z = packet.z,
            radius = packet.radius,
            distortion = packet.distortion,
            dimension = level.method_27983()
        )
    }

    /** All markers belonging to [dimension]. Cheap when nothing is active. */
    fun markersFor(dimension: class_5321<class_1937>): List<Marker> {
        // Early return avoids building a filtered list on every frame when no marker is active.
        if (markers.isEmpty()) return emptyList()
        return markers.values.filter { it.dimension == dimension }
    }

    /**
     * Drops every marker, whatever its dimension.
     */
    fun clear() {
        markers.clear()
    }
}
