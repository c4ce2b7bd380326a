package com.dorsalio.deltaclient.network.wiki

/** A single boss entry — the species name plus its aspects. */
data class WikiBoss(val species: String = "", val aspects: List<String> = emptyList())
