/*
 * Minigame names; sent by position, so keep the constant order stable.
 */
package com.dorsalio.deltaclient.network.minigame

enum class MinigameId {
    WORD_SEARCH, SNAKE, PINBALL, CANDY,

    UNO, TYCOON, CONNECT4, BATTLESHIP, WORDLE
}
