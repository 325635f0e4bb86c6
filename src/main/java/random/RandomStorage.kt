/*
 * Gives each calling thread its own Random, created on that thread's first get.
 */
package random

import java.util.Random

/**
 * Holds one Random for each thread that asks.
 */
internal class RandomStorage {
    private val perThread = ThreadLocal.withInitial { Random() }

    fun get(): Random = perThread.get()!!
}
