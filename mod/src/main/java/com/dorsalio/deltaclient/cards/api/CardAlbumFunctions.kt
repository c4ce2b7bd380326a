package com.dorsalio.deltaclient.cards.api

import net.minecraft.class_2487

/**
 * Albums expose slots as a read-only Map, so changes come back as a new album.
 */
object CardAlbumFunctions {

    /**
     * Validates a [CardAlbum] to ensure valid invariants
     * Returns a statement describing the violation, or null if the album is valid
     */
    fun validate(album: CardAlbum): String? {
        TODO()
    }

    /**
     * Sets a card in a card album, returning the resulting album
     */
    fun set(album: CardAlbum, slot: Int, card: PokemonCard?): CardAlbum {
        TODO()
    }

    /**
     * Retrieves all of the represented abilities of a card album
     * This is simply a tally of all the transitive abilities of the
     * pokemon held within the pages of the album
     */
    fun abilities(album: CardAlbum): List<CardAbility> {
        TODO()
    }

    /**
     * Evaluates whether the album contains a representation of a particular ability
     * This would traverse the [abilities] list of the album to ensure that the ability is present
     * within the returned list
     */
    fun hasAbility(cardAlbum: CardAlbum, ability: String) : Boolean {
        TODO()
    }

    /**
     * Serializes a [CardAlbum] into its [class_2487] representation
     */
    fun serialize(cardAlbum: CardAlbum): class_2487 {
        TODO()
    }

    /**
     * Deserializes a [class_2487] into its [CardAlbum] representation
     */
    fun deserialize(tag: class_2487): CardAlbum {
        TODO()
    }

}
