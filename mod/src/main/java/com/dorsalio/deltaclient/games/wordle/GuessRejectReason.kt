package com.dorsalio.deltaclient.games.wordle

/** Why a guess was refused instead of being scored. */
enum class GuessRejectReason {
    NOT_IN_DICTIONARY,
    WRONG_LENGTH,
    ALREADY_FINISHED,
    NOT_ALPHA,
    RATE_LIMITED,
    NO_PUZZLE,
    STALE_DAY,
}
