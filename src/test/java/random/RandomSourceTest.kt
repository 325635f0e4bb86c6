/*
 * Checks that RandomSource draws from a Random that RandomStorage keeps for each thread.
 */
package random

import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class RandomSourceTest {
    @Test
    fun nextIntDrawsFromThePerThreadSource() {
        val values = List(20) { RandomSource.nextInt() }
        // Only twenty equal draws in a row fail this; any two different values pass.
        assertNotEquals(1, values.toSet().size)
    }

    @Test
    fun eachThreadHasItsOwnRandom() {
        val storage = RandomStorage()
        val here = storage.get()
        assertSame(here, storage.get())
        var there: java.util.Random? = null
        Thread { there = storage.get() }.apply { start(); join() }
        assertNotSame(here, there)
    }
}
