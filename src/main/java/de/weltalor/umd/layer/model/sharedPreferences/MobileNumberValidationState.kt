/*
 * Mobile number validation states use small bit values: UNKNOWN 0, VERIFIED 2 and NOT_VERIFIED 4.
 * Each _IN_VALIDATION variant adds bit 1 to its base, and fromId maps any other id to ILLEGAL.
 */
package de.weltalor.umd.layer.model.sharedPreferences

enum class MobileNumberValidationState(val id: Int)
{
    ILLEGAL(-1),

    UNKNOWN(0),
    FLAG_IN_VALIDATION(1),

    VERIFIED(2),
    VERIFIED_IN_VALIDATION(3),

    NOT_VERIFIED(4),
    NOT_VERIFIED_IN_VALIDATION(5);

    // The FLAG_IN_VALIDATION bit marks a state that is still being validated; this removes it.
    fun clearValidationFlag(): MobileNumberValidationState
    {
        // Example: VERIFIED_IN_VALIDATION is 3, and 3 and 1 is 1, so 3 xor 1 gives 2, which is
        // VERIFIED. FLAG_IN_VALIDATION on its own clears to 0, UNKNOWN. ILLEGAL is -1 and has
        // every bit set, so it takes this branch; -1 xor 1 gives -2, which fromId maps back to
        // ILLEGAL.
        return if ((this.id and FLAG_IN_VALIDATION.id) == FLAG_IN_VALIDATION.id)
        {
            fromId(this.id xor FLAG_IN_VALIDATION.id)
        }
        else
        {
            // Without the bit the state maps to itself through its own id.
            fromId(this.id)
        }
    }

    companion object
    {
        fun fromId(value: Int): MobileNumberValidationState
        {
            return when (value)
            {
                UNKNOWN.id -> UNKNOWN

                FLAG_IN_VALIDATION.id -> FLAG_IN_VALIDATION

                VERIFIED.id -> VERIFIED

                NOT_VERIFIED.id -> NOT_VERIFIED

                VERIFIED_IN_VALIDATION.id -> VERIFIED_IN_VALIDATION

                NOT_VERIFIED_IN_VALIDATION.id -> NOT_VERIFIED_IN_VALIDATION

                else -> ILLEGAL
            }
        }
    }
}
