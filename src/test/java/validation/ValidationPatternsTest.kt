/*
 * Pins down the two regular expressions used on phone numbers and the flag handling of
 * MobileNumberValidationState. These are plain JUnit tests with no Robolectric runner.
 */
package validation

import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidationPatternsTest {
    @Test
    fun phonePatternTakesGermanNumbersOnly() {
        // One mobile number is accepted in three spellings: national with a leading 0, with +49,
        // and with 0049. A different country code, a 0 after +49, and a short number with a dash
        // are all rejected.
        assertTrue(ValidationPatterns.phonePattern.matches("015112345678"))
        assertTrue(ValidationPatterns.phonePattern.matches("+4915112345678"))
        assertTrue(ValidationPatterns.phonePattern.matches("004915112345678"))
        assertFalse(ValidationPatterns.phonePattern.matches("+4315112345678"))
        assertFalse(ValidationPatterns.phonePattern.matches("+49015112345678"))
        assertFalse(ValidationPatterns.phonePattern.matches("0151-123"))
    }

    @Test
    fun countryCodePrefixBecomesPlus49() {
        // as the registration and function test screens normalise a number
        assertEquals("+4915112345678", ValidationPatterns.countryCodePattern.replace("015112345678", "+49"))
        assertEquals("+4915112345678", ValidationPatterns.countryCodePattern.replace("004915112345678", "+49"))
        assertEquals("+4915112345678", ValidationPatterns.countryCodePattern.replace("+49015112345678", "+49"))
    }

    @Test
    fun clearValidationFlagDropsOnlyTheInValidationBit() {
        // clearValidationFlag removes only the in-validation flag. VERIFIED_IN_VALIDATION gives
        // VERIFIED, NOT_VERIFIED_IN_VALIDATION gives NOT_VERIFIED, and the flag on its own gives
        // UNKNOWN. States without the flag, ILLEGAL included, come back unchanged.
        assertEquals(MobileNumberValidationState.VERIFIED, MobileNumberValidationState.VERIFIED_IN_VALIDATION.clearValidationFlag())
        assertEquals(MobileNumberValidationState.NOT_VERIFIED, MobileNumberValidationState.NOT_VERIFIED_IN_VALIDATION.clearValidationFlag())
        assertEquals(MobileNumberValidationState.UNKNOWN, MobileNumberValidationState.FLAG_IN_VALIDATION.clearValidationFlag())
        assertEquals(MobileNumberValidationState.VERIFIED, MobileNumberValidationState.VERIFIED.clearValidationFlag())
        assertEquals(MobileNumberValidationState.ILLEGAL, MobileNumberValidationState.ILLEGAL.clearValidationFlag())
    }
}
