/*
 * Lists the steps of app activation with integer ids and maps an id back to its state. Ids are
 * grouped by step: tens for account registration, twenty for the license plate, thirties for the
 * function test and fifty for full access.
 */
package de.weltalor.umd.layer.model.sharedPreferences

enum class ActivationState(val id: Int)
{
    INVALID(-1),

    INITIAL(0),

    REGISTER_ACCOUNT(10),

    REGISTER_MOBILE_NUMBER(11),

    REGISTER_LICENSE_PLATE(20),

    FUNCTION_TEST(30),

    FUNCTION_TEST_CALL_IN_PROGRESS(31),

    FUNCTION_TEST_AWAITING_RESULT(32),

    FUNCTION_TEST_NEGATIVE_RESULT(33),

    FUNCTION_TEST_POSITIVE_RESULT(34),

    FULL_ACCESS(50);

    companion object
    {
        // Any id that is not listed maps to INVALID, so this never throws. For example, fromId(12)
        // and fromId(-1) both give INVALID, and fromId(31) gives FUNCTION_TEST_CALL_IN_PROGRESS.
        fun fromId(value: Int): ActivationState
        {
            return when (value)
            {
                INITIAL.id -> INITIAL

                REGISTER_ACCOUNT.id -> REGISTER_ACCOUNT

                REGISTER_MOBILE_NUMBER.id -> REGISTER_MOBILE_NUMBER

                REGISTER_LICENSE_PLATE.id -> REGISTER_LICENSE_PLATE

                FUNCTION_TEST.id -> FUNCTION_TEST

                FUNCTION_TEST_CALL_IN_PROGRESS.id -> FUNCTION_TEST_CALL_IN_PROGRESS

                FUNCTION_TEST_AWAITING_RESULT.id -> FUNCTION_TEST_AWAITING_RESULT

                FUNCTION_TEST_NEGATIVE_RESULT.id -> FUNCTION_TEST_NEGATIVE_RESULT

                FUNCTION_TEST_POSITIVE_RESULT.id -> FUNCTION_TEST_POSITIVE_RESULT

                FULL_ACCESS.id -> FULL_ACCESS

                else -> INVALID
            }
        }
    }
}
