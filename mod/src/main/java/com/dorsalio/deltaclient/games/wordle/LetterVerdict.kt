package com.dorsalio.deltaclient.games.wordle

/** How a single letter scored against the answer. */
enum class LetterVerdict {
    /**
     * computeVerdicts uses ABSENT as the starting verdict for every position.
     */
    ABSENT,
    PRESENT,
    CORRECT,
}
