/*
 * Defines a custom payload that carries spawn entries grouped by bucket, along with the ID and
 * CODEC it is keyed by. encode walks the buckets, then each bucket's spawns, then each spawn's
 * aspects. decode reads the same nesting back in the same order, so a change to either side has to
 * be made on the other as well.
 */
package com.dorsalio.deltaclient.network.spawninfo

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Custom payload carrying the spawn entries of each bucket.
 */
class SpawnInfoPacket(
    val buckets: List<BucketSpawnInfo>
) : class_8710 {

    /**
     * Returns the shared companion ID, so every instance reports the same payload type, built from
     * the spawn_info resource.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<SpawnInfoPacket> =
            class_8710.class_9154<SpawnInfoPacket>(modResource("spawn_info"))

        val CODEC: class_9139<class_2540, SpawnInfoPacket> = object : class_9139<class_2540, SpawnInfoPacket> {
            override fun encode(buffer: class_2540, packet: SpawnInfoPacket) {
                buffer.method_34062(packet.buckets) { _, bucket ->
                    buffer.method_10814(bucket.bucket)
                    buffer.method_34062(bucket.spawns) { _, spawn ->
                        buffer.method_10814(spawn.species)
                        // Aspects go out as a collection of strings. decode reads them as a
                        // collection and converts it back to a Set.
                        buffer.method_34062(spawn.aspects) { _, aspect -> buffer.method_10814(aspect) }
                        // Percent is written last in each entry, matching the readFloat that ends
                        // each entry in decode.
                        buffer.method_52941(spawn.percent)
                    }
                }
            }

            override fun decode(buffer: class_2540): SpawnInfoPacket {
                val buckets = buffer.method_34066 {
                    val name = buffer.method_19772()
                    val spawns = buffer.method_34066 {
                        // Named arguments here are still evaluated top to bottom, which is the
                        // order encode wrote species, aspects and percent.
                        SpawnEntry(
                            species = buffer.method_19772(),
                            aspects = buffer.method_34066 { buffer.method_19772() }.toSet(),
                            percent = buffer.readFloat()
                        )
                    }
                    // The bucket name is read before its spawns because encode writes it first.
                    BucketSpawnInfo(name, spawns)
                }
                return SpawnInfoPacket(buckets)
            }
        }
    }
}
