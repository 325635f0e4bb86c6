/*
 * Supplies the default RandomSource, which is a new PerThreadRandom on every call.
 */
package platform

import random.PerThreadRandom
import random.RandomSource

internal object PlatformSupport {
    fun defaultRandom(): RandomSource = PerThreadRandom()
}
