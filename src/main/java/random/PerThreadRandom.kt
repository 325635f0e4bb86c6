/*
 * Returns whatever Random its private RandomStorage gives on each getRandom call.
 */
package random

import java.util.Random

internal class PerThreadRandom(): RandomSupplier() {
    private val storage = RandomStorage()
    override fun getRandom(): Random = storage.get()
}
