/*
 * Keeps the latest shiny and radiant odds in one process-wide object and notifies a listener on
 * change. Shiny and radiant data are set by separate calls, each with its own loaded flag.
 */
package com.dorsalio.deltaclient.network.shinyodds

object ShinyOddsState {
    var boosts: List<ShinyBoostLine> = emptyList()
        private set
    var features: List<ShinyFeatureOdds> = emptyList()
        private set
    var radiantFeatures: List<RadiantFeatureOdds> = emptyList()
        private set
    var combo: ComboInfo = ComboInfo("", "", 0, emptyList(), emptyList())
        private set
    var loaded = false
        private set
    var radiantLoaded = false
        private set

    /**
     * There is one listener slot, so assigning it replaces the old one. It runs after the fields
     * are set, so it sees the new data.
     */
    var onUpdate: (() -> Unit)? = null

    fun update(boosts: List<ShinyBoostLine>, features: List<ShinyFeatureOdds>, combo: ComboInfo) {
        this.boosts = boosts
        this.features = features
        this.combo = combo
        this.loaded = true
        onUpdate?.invoke()
    }

    fun updateRadiant(features: List<RadiantFeatureOdds>) {
        this.radiantFeatures = features
        this.radiantLoaded = true
        onUpdate?.invoke()
    }

    /**
     * Restores the initial defaults without calling onUpdate.
     */
    fun clear() {
        boosts = emptyList(); features = emptyList(); radiantFeatures = emptyList()
        combo = ComboInfo("", "", 0, emptyList(), emptyList())
        loaded = false; radiantLoaded = false
    }
}
