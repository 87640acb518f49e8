package environment

/**
 * What the overall state means for the user's calls: ACTIVE, or one of the states in which the
 * accident help is not offered. EnvironmentStateMachine gives each type its text and icon.
 */
enum class EnvironmentStateType {
    ACTIVE,
    INACTIVE,
    DEACTIVATED,
    DEACTIVATED_NEW_APP_VERSION
}
