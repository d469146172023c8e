package de.belsavo.util

/**
 * Thrown where something that the code assumes can never happen has happened.
 */
class InvalidAssumptionException(message: String, cause: Throwable) extends RuntimeException(message, cause)
