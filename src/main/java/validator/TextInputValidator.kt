package validator

import com.google.android.material.textfield.TextInputLayout

/**
 * Checks a form field against a pattern and shows the empty or invalid message on its layout.
 */
class TextInputValidator(
    private val inputLayout: TextInputLayout,
    private val emptyMessage: String,
    private val invalidMessage: String,
    private val pattern: Regex
) {
    fun validate(input: CharSequence): Boolean {
        inputLayout.error = when {
            input.isBlank() -> emptyMessage
            !pattern.matches(input) -> invalidMessage
            else -> null
        }
        return inputLayout.error == null
    }
}
