/*
 * Declares an abstract integer source whose companion, usable as RandomSource itself, forwards
 * nextInt to the implementation PlatformSupport supplies at initialization.
 */
package random

import java.io.Serializable
import platform.PlatformSupport

public abstract class RandomSource {

    public companion object Default: RandomSource(), Serializable {

        private val implementation: RandomSource = PlatformSupport.defaultRandom()

        override fun nextInt(): Int = implementation.nextInt()
    }

    /**
     * Returns a random integer.
     */
    public abstract fun nextInt(): Int

}
