package com.dorsalio.deltaclient.games.wordle

/** One applied guess: the word as typed and its per-letter verdicts. */
data class WordleGuessRow(val word: String, val verdicts: List<LetterVerdict>)
