// Stand-in for Cobblemon's species features (optional traits such as flags and choices, some of
// them aspects): only the members this mod calls. It holds the features the host registers;
// Cobblemon loads them from its data.
package com.cobblemon.mod.common.api.pokemon.feature

/** A feature a Pokémon has. */
interface SpeciesFeature

/** Makes and reads one kind of feature. */
interface SpeciesFeatureProvider<T : SpeciesFeature>

/** A yes/no feature under one or more keys. */
class FlagSpeciesFeatureProvider(val keys: List<String>, val isAspect: Boolean = false) : SpeciesFeatureProvider<SpeciesFeature>

/** A feature that takes one of several choices, each an aspect when [isAspect]. */
class ChoiceSpeciesFeatureProvider(val keys: List<String>, val choices: List<String>, val isAspect: Boolean = false) :
    SpeciesFeatureProvider<SpeciesFeature> {
    /** Every aspect the choices give. */
    fun getAllAspects(): List<String> = choices
}

object SpeciesFeatures {
    private val features = mutableListOf<SpeciesFeatureProvider<out SpeciesFeature>>()

    /** Registers a feature (the host's part). */
    fun register(provider: SpeciesFeatureProvider<out SpeciesFeature>) {
        features.add(provider)
    }

    /** Every feature. */
    @JvmStatic
    fun getFeatures(): Collection<SpeciesFeatureProvider<out SpeciesFeature>> = features.toList()
}
