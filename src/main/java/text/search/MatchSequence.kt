/*
 * Lazily splits the input into the ranges that lie between matches found by nextMatchFn, which
 * returns a match's start and length or null. Each call to iterator makes its own cursor, so the
 * sequence can be walked more than once. hasNext and next share a three-state flag, so calcNext
 * runs once per element. With a positive limit, at most limit ranges come out, and the last one
 * runs to the end of the input.
 */
package text.search

internal class MatchSequence(
        private val input: CharSequence,
        private val startIndex: Int,
        private val limit: Int,
        private val nextMatchFn: (CharSequence, Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        var nextItem: IntRange? = null
        // A start outside the input is clamped to 0..input.length.
        var currentStartIndex: Int = startIndex.coerceIn(0, input.length)
        var nextSearchIndex: Int = currentStartIndex

        // Count of iterated matches
        var iterations = 0

        private fun calcNext() {
            if (nextSearchIndex >= 0) {
                // With limit 2, the second call raises iterations to 2, skips the search and
                // yields the tail range, so 2 ranges in all.
                if (limit <= 0 || ++iterations < limit) {
                    if (nextSearchIndex <= input.length) {
                        var match = nextMatchFn(input, nextSearchIndex)

                        if (match != null) {
                            val (index, length) = match
                            // The range covers the text from the previous match's end up to just
                            // before this match; for "a,b" with a comma match at (1,1) this gives
                            // 0..0, and the next range starts at 2.
                            nextItem = currentStartIndex until index
                            currentStartIndex = index + length
                            // After an empty match the search moves one character ahead, so the
                            // same spot can't match forever; the range start stays at the match,
                            // so that character still falls in the next range.
                            nextSearchIndex = currentStartIndex + (if (length == 0) 1 else 0)
                            nextState = 1
                            return
                        }
                    }
                }
                // Last range runs to the end of the input; -1 marks that nothing follows
                nextItem = currentStartIndex..input.lastIndex
                nextSearchIndex = -1
                nextState = 1
            } else {
                nextState = 0
                nextItem = null
            }
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()
            return nextState == 1
        }

        override fun next(): IntRange {
            if (nextState == -1)
                calcNext()

            if (nextState == 0)
                throw NoSuchElementException()

            val result = nextItem as IntRange
            nextItem = null
            nextState = -1
            return result
        }
    }
}
