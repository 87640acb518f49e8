package environment

/**
 * Holds the overall environment state as bits of EnvironmentStateEvent.
 */
interface EnvironmentStateHolder {
    val state: Long
}
