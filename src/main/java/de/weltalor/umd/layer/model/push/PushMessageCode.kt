package de.weltalor.umd.layer.model.push

/**
 * The kinds of message the backend pushes to the app.
 */
enum class PushMessageCode {
    FUNCTIONAL_TEST_RESULT
}
