/*
 * Adapts a java.util.Random to RandomSource. getRandom is asked again on every nextInt, so a
 * subclass chooses which instance serves each call.
 */
package random

import java.util.Random

/**
 * A RandomSource that draws from the java.util.Random that getRandom() supplies.
 */
public abstract class RandomSupplier : RandomSource() {
    public abstract fun getRandom(): Random

    override fun nextInt(): Int = getRandom().nextInt()
}
