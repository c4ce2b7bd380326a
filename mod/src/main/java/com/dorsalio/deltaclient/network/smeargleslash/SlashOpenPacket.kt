/*
 * Defines the payload that opens the typing-game screen: nine integer tuning values, a halloween
 * flag, an aspect string and the player's profile. Encode writes these in declaration order and
 * passes the profile to SlashWire.writeProfile last. Decode reads them back in the identical order
 * and passes the profile to SlashWire.readProfile.
 */
package com.dorsalio.deltaclient.network.smeargleslash

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Opens the typing-game screen.
 *
 * Carries the game's tuning values plus the player's current [SlashProfile].
 */
class SlashOpenPacket(
    val startSeconds: Int,
    val easyCadence: Int,
    val easyFloor: Int,
    val hardCadence: Int,
    val hardFloor: Int,
    val insaneCadence: Int,
    val insaneFloor: Int,
    val insanePhaseRounds: Int,
    val insaneTypingRounds: Int,
    val halloween: Boolean,
    val smeargleAspect: String,
    val profile: SlashProfile,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SlashOpenPacket> =
            class_8710.class_9154(modResource("smeargle_slash_open"))

        val CODEC: class_9139<class_2540, SlashOpenPacket> =
            object : class_9139<class_2540, SlashOpenPacket> {
                override fun encode(buffer: class_2540, packet: SlashOpenPacket) {
                    // The order of these writes is the wire format. Adding, removing or swapping a
                    // field here without the same change in decode moves every later read onto the
                    // wrong bytes.
                    buffer.method_10804(packet.startSeconds)
                    buffer.method_10804(packet.easyCadence)
                    buffer.method_10804(packet.easyFloor)
                    buffer.method_10804(packet.hardCadence)
                    buffer.method_10804(packet.hardFloor)
                    buffer.method_10804(packet.insaneCadence)
                    buffer.method_10804(packet.insaneFloor)
                    buffer.method_10804(packet.insanePhaseRounds)
                    buffer.method_10804(packet.insaneTypingRounds)
                    buffer.method_52964(packet.halloween)
                    buffer.method_10814(packet.smeargleAspect)
                    // The profile is written last, so a change to the layout SlashWire gives it
                    // moves none of the fields written before it.
                    SlashWire.writeProfile(buffer, packet.profile)
                }

                // Named arguments are evaluated in the order they are written, not the
                // constructor's order. Listing them in field order keeps each read lined up with
                // its write, so startSeconds is read first and the profile last.
                override fun decode(buffer: class_2540): SlashOpenPacket = SlashOpenPacket(
                    startSeconds = buffer.method_10816(),
                    easyCadence = buffer.method_10816(),
                    easyFloor = buffer.method_10816(),
                    hardCadence = buffer.method_10816(),
                    hardFloor = buffer.method_10816(),
                    insaneCadence = buffer.method_10816(),
                    insaneFloor = buffer.method_10816(),
                    insanePhaseRounds = buffer.method_10816(),
                    insaneTypingRounds = buffer.method_10816(),
                    halloween = buffer.readBoolean(),
                    smeargleAspect = buffer.method_19772(),
                    profile = SlashWire.readProfile(buffer),
                )
            }
    }
}
