/*
 * Marks one throwable as suppressed by another through a Method looked up reflectively on
 * Throwable, and offers an overridable factory that returns a DefaultStrategy.
 */
package app.util.exceptions

import java.lang.reflect.Method

import strategy.DefaultStrategy
import strategy.Strategy

open class ThrowableSuppressionStrategy {
    open fun addSuppressedException(cause: Throwable, exception: Throwable) {
        // The safe call makes this do nothing when no addSuppressed(Throwable) method was found.
        SuppressedMethods.addSuppressed?.invoke(cause, exception)
    }

    open fun createStrategy(): Strategy = DefaultStrategy()

    // Looks up Throwable's suppression methods reflectively; they are null where the runtime lacks them
    private object SuppressedMethods {
        @JvmField
        val addSuppressed: Method?
        @JvmField
        val getSuppressed: Method?

        init {
            // The lookup runs once, when SuppressedMethods is first accessed.
            val methods = Throwable::class.java.methods
            addSuppressed = methods.firstOrNull { x -> x.name == "addSuppressed"
                    && x.parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressed = methods.firstOrNull { x -> x.name == "getSuppressed" }
        }
    }
}
