/*
 * Defines a payload that carries one daycare session's open flag and optional view, plus three
 * codecs that serialize it in rising detail: the base layout, the base plus an egg sprite key, and
 * that plus habitat stats. The packet's flags decide which of three ids it reports. Each codec's
 * reader mirrors its writer in field order and in length caps, and uses the shared parent and
 * sprite helpers below. The flags themselves are not written; a decoded packet takes them from the
 * codec that read it.
 */
package com.dorsalio.deltaclient.network.daycare

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Both flags default to false, so a packet built without them reports ID and uses the base layout;
 * view is nullable and goes through the same method_43826/method_43827 pairing as the parents,
 * habitat, egg group and sprite.
 */
data class DaycareStatePacket(
    val session: UUID,
    val open: Boolean,
    val view: DaycareView?,
    val withSprites: Boolean = false,
    val withHabitat: Boolean = false,
) : class_8710 {

    /**
     * Habitat takes precedence: a packet with withHabitat true and withSprites false still reports
     * HABITAT_ID, and since HABITAT_CODEC also writes a sprite, the decoded copy has withSprites
     * true.
     */
    override fun method_56479(): class_8710.class_9154<DaycareStatePacket> = if (withHabitat) HABITAT_ID else if (withSprites) SPRITES_ID else ID

    companion object {
        val ID: class_8710.class_9154<DaycareStatePacket> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_state"))
        val SPRITES_ID: class_8710.class_9154<DaycareStatePacket> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_state_sprites"))
        val HABITAT_ID: class_8710.class_9154<DaycareStatePacket> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_state_habitat"))

        val CODEC: class_9139<class_2540, DaycareStatePacket> = codec(false)
        val SPRITES_CODEC: class_9139<class_2540, DaycareStatePacket> = codec(true)
        /**
         * HABITAT_CODEC passes true for both flags, so the habitat layout always includes the
         * sprite as well.
         */
        val HABITAT_CODEC: class_9139<class_2540, DaycareStatePacket> = codec(true, true)

        /**
         * The flags are captured when the codec is built and the writer never reads the packet's
         * own flags, so encoding a packet through CODEC drops its sprite and habitat even if it
         * set them.
         */
        private fun codec(
            withSprites: Boolean,
            withHabitat: Boolean = false,
        ): class_9139<class_2540, DaycareStatePacket> =
            class_9139.method_56437(
                { buf: class_2540, packet: DaycareStatePacket ->
                    buf.method_10797(packet.session)
                    buf.method_52964(packet.open)
                    buf.method_43826(packet.view, { w, view ->
                        w.method_52997(view.pen)
                        w.method_52997(view.unlockedPens)
                        w.method_43826(view.first) { w2, parent -> writeParent(w2, parent) }
                        w.method_43826(view.second) { w2, parent -> writeParent(w2, parent) }
                        // Unlike pen, progress is decoded as a signed byte, giving -128 to 127.
                        w.method_52997(view.progress)
                        // The cap 256 must equal the one the reader passes for status; every cap
                        // here is paired the same way.
                        w.method_10788(view.status, 256)
                        w.method_52964(view.eggReady)
                        w.method_10804(view.eggCount)
                        w.method_10804(view.eggCapacity)
                        w.method_52964(view.canCollectAll)
                        w.method_34062(view.pastures) { w2, pasture ->
                            w2.method_10797(pasture.id)
                            w2.method_10788(pasture.location, 240)
                        }
                        // The optional parts come last, sprite before habitat, matching the
                        // reader's argument order; swapping them would misalign everything after.
                        if (withSprites) writeSprite(w, view.eggSprite)
                        if (withHabitat) {
                            w.method_43826(view.habitat) { w2, hab ->
                                w2.method_10804(hab.secondsPerEgg)
                                // Decoded as an unsigned byte, so 0 to 255.
                                w2.method_52997(hab.percentage)
                                w2.method_43826(hab.eggGroup) { w3, group -> w3.method_10788(group, 32) }
                            }
                        }
                    })
                },
                { buf: class_2540 ->
                    DaycareStatePacket(
                        buf.method_10790(),
                        buf.readBoolean(),
                        buf.method_43827 { r ->
                            DaycareView(
                                pen = r.readUnsignedByte().toInt(),
                                unlockedPens = r.readUnsignedByte().toInt(),
                                first = r.method_43827 { r2 -> readParent(r2) },
                                second = r.method_43827 { r2 -> readParent(r2) },
                                progress = r.readByte().toInt(),
                                status = r.method_10800(256),
                                eggReady = r.readBoolean(),
                                eggCount = r.method_10816(),
                                eggCapacity = r.method_10816(),
                                canCollectAll = r.readBoolean(),
                                // At most 4 pastures are accepted when reading
                                pastures = r.method_34068(
                                    class_2540.method_37453({ size -> ArrayList<DaycarePasture>(size) }, 4)
                                ) { r2 ->
                                    DaycarePasture(
                                        id = r2.method_10790(),
                                        location = r2.method_10800(240),
                                    )
                                },
                                eggSprite = if (withSprites) readSprite(r) else null,
                                habitat = if (withHabitat) r.method_43827 { r2 ->
                                    DaycareHabitatStats(
                                        secondsPerEgg = r2.method_10816(),
                                        percentage = r2.readUnsignedByte().toInt(),
                                        eggGroup = r2.method_43827 { it.method_10800(32) },
                                    )
                                } else null,
                            )
                        },
                        withSprites,
                        withHabitat,
                    )
                }
            )

        /**
         * writeSprite and readSprite share the cap 96 for the key.
         */
        internal fun writeSprite(buf: class_2540, sprite: String?) {
            buf.method_43826(sprite) { b, key -> b.method_10788(key, 96) }
        }

        internal fun readSprite(buf: class_2540): String? = buf.method_43827 { r -> r.method_10800(96) }

        /**
         * Fields are written in the order id, species, name, aspects, with caps 160, 128 and 128
         * per aspect, and readParent must follow the same order.
         */
        internal fun writeParent(buf: class_2540, parent: DaycareParent) {
            buf.method_10797(parent.id)
            buf.method_10788(parent.species, 160)
            buf.method_10788(parent.name, 128)
            buf.method_34062(parent.aspects) { b, aspect -> b.method_10788(aspect, 128) }
        }

        /**
         * Kotlin evaluates named arguments in the order they are written, so this listing order is
         * the order the fields are read.
         */
        internal fun readParent(buf: class_2540): DaycareParent {
            return DaycareParent(
                id = buf.method_10790(),
                species = buf.method_10800(160),
                name = buf.method_10800(128),
                // At most 64 aspects are accepted when reading
                aspects = buf.method_34068(
                    class_2540.method_37453({ size -> ArrayList<String>(size) }, 64)
                ) { r -> r.method_10800(128) },
            )
        }
    }
}
