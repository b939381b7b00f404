/*
 * Splits sequence.input at the matches nextMatch finds and yields the ranges between them.
 * calcNext computes one range ahead; hasNext and next hand it out once and then reset the state.
 */
package app.text.regex

/**
 * MatchSequence's iterator: the ranges between successive matches, at most limit of them when
 * limit > 0 (the stdlib's private DelimitedRangesSequence iterator).
 */
internal class MatchIterator(private val sequence: MatchSequence) : Iterator<IntRange> {
    private var nextState = -1 // -1 not computed, 0 done, 1 ready
    private var currentStartIndex = sequence.startIndex.coerceIn(0, sequence.input.length)
    private var nextSearchIndex = currentStartIndex
    private var nextItem: IntRange? = null
    private var counter = 0

    @Suppress("UNCHECKED_CAST")
    private fun calcNext() {
        val input = sequence.input
        // -1 means the tail range has already been produced, so iteration is over.
        if (nextSearchIndex < 0) {
            nextState = 0
            nextItem = null
            return
        }
        // With limit 2, the first call raises counter to 1 and searches. The second raises it to
        // 2, skips the search and yields the rest of the input, so at most 2 ranges come out.
        val match = if (sequence.limit > 0 && ++counter >= sequence.limit || nextSearchIndex > input.length) null
            else sequence.nextMatch.invoke(input, nextSearchIndex) as Pair<Int, Int>?
        if (match == null) {
            // This tail range is empty when the input ends with a match.
            nextItem = currentStartIndex..input.lastIndex
            nextSearchIndex = -1
        } else {
            val (index, length) = match
            nextItem = currentStartIndex until index
            currentStartIndex = index + length
            // An empty match would be found again at the same index, so the search steps one past
            // it.
            nextSearchIndex = currentStartIndex + if (length == 0) 1 else 0
        }
        nextState = 1
    }

    override fun next(): IntRange {
        if (nextState == -1) calcNext()
        if (nextState == 0) throw NoSuchElementException()
        val result = nextItem as IntRange
        nextItem = null
        nextState = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (nextState == -1) calcNext()
        return nextState == 1
    }
}
