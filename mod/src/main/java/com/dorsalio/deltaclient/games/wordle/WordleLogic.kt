package com.dorsalio.deltaclient.games.wordle

/**
 * Wordle scoring and normalization, free of any Minecraft types.
 */
object WordleLogic {
    fun normalize(s: String): String = s.trim().uppercase()

    fun isAlpha(s: String): Boolean = s.isNotEmpty() && s.all { it in 'A'..'Z' }

    /**
     * Score `guess` against `answer` (both must be the same length, A–Z). Returns one [LetterVerdict] per
     * guess position. Two passes so a repeated letter is counted correctly: first mark CORRECT greens and
     * tally the remaining answer letters; then mark each non-green guess letter PRESENT if an unmatched
     * instance remains (consuming it), else ABSENT.
     */
    fun computeVerdicts(answer: String, guess: String): List<LetterVerdict> {
        val a = normalize(answer)
        val g = normalize(guess)
        require(a.length == g.length) { "length mismatch: answer ${a.length}, guess ${g.length}" }
        require(isAlpha(a)) { "answer is not an A-Z word: \"$answer\"" }
        require(isAlpha(g)) { "guess is not an A-Z word: \"$guess\"" }

        val remaining = IntArray(26)
        // Starts every slot ABSENT, so only greens and yellows need writing.
        val result = Array(g.length) { LetterVerdict.ABSENT }
        for (i in g.indices) {
            // Greens first, so an exact match is never spent as a yellow. Answer ABBEY, guess
            // BOBBY: pass one greens positions 2 and 4 and leaves A, B and E unmatched. Pass two
            // makes the first B PRESENT and the second ABSENT.
            if (g[i] == a[i]) result[i] = LetterVerdict.CORRECT else remaining[a[i] - 'A']++
        }
        for (i in g.indices) {
            if (result[i] == LetterVerdict.CORRECT) continue
            val idx = g[i] - 'A'
            if (remaining[idx] > 0) {
                remaining[idx]--
                result[i] = LetterVerdict.PRESENT
            }
        }
        return result.toList()
    }
}
