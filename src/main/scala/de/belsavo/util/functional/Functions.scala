package de.belsavo.util.functional

/**
 * The value is captured once, and every call returns that same instance.
 */
object Functions {
    
    /**
     * Turns a value to a function which returns the value.
     */
    def value[A](a: A): () => A = () => a
}
