/*
 * Binds each DeltaParticles type to a client factory through Fabric's ParticleFactoryRegistry, all
 * in one pass inside init. Types whose provider needs sprites go through register, which waits
 * until the registry supplies a class_4002. NOXIOUS_GAS_CLOUD and GEYSER take no sprites and get a
 * ready instance directly.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.particle.DeltaParticles

import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry
import net.minecraft.class_2394
import net.minecraft.class_2396
import net.minecraft.class_4002
import net.minecraft.class_687
import net.minecraft.class_707

object ParticleFactories {
    fun init() {
        // Copper fire flame
        register(DeltaParticles.COPPER_FIRE_FLAME) { sprites ->
            class_687.class_688(sprites)
        }

        // Falling Leaves
        register(DeltaParticles.PALE_OAK_LEAVES) { sprites -> FallingLeavesParticle.PaleOakProvider(sprites) }
        // The three poplar colors share PoplarProvider, but each registration builds its own
        // instance from the sprite set passed for that type.
        register(DeltaParticles.RED_POPLAR_LEAVES) { sprites -> FallingLeavesParticle.PoplarProvider(sprites) }
        register(DeltaParticles.ORANGE_POPLAR_LEAVES) { sprites -> FallingLeavesParticle.PoplarProvider(sprites) }
        register(DeltaParticles.YELLOW_POPLAR_LEAVES) { sprites -> FallingLeavesParticle.PoplarProvider(sprites) }

        // Firefly
        register(DeltaParticles.FIREFLY) { sprites -> FireflyParticle.FireflyProvider(sprites) }

        // Misc
        register(DeltaParticles.SULFUR_BUBBLES) { sprites -> SulfurBubbleParticle.Provider(sprites) }
        register(DeltaParticles.NOXIOUS_GAS) { sprites -> NoxiousGasParticle.Provider(sprites) }
        ParticleFactoryRegistry.getInstance().register(DeltaParticles.NOXIOUS_GAS_CLOUD, NoxiousGasCloudParticle.Provider())

        // Geysers
        ParticleFactoryRegistry.getInstance().register(DeltaParticles.GEYSER, GeyserEruptionParticle.Provider())
        register(DeltaParticles.GEYSER_BASE) { sprites -> GeyserBaseParticle.Provider(sprites) }
        // GEYSER_POOF reuses GeyserBaseParticle.Provider, so it differs from GEYSER_BASE only in
        // the sprites passed for it.
        register(DeltaParticles.GEYSER_POOF) { sprites -> GeyserBaseParticle.Provider(sprites) }
        register(DeltaParticles.GEYSER_PLUME) { sprites -> GeyserPlumeParticle.Provider(sprites) }
    }

    private fun <T : class_2394> register(
        type: class_2396<T>,
        provider: (class_4002) -> class_707<T>
    ) {
        // Wraps the lambda as a PendingParticleFactory, so provider runs with the class_4002 the
        // registry hands over later rather than when init runs.
        ParticleFactoryRegistry.getInstance().register(type, ParticleFactoryRegistry.PendingParticleFactory { provider(it) })
    }
}
