/*
 * Holds shared regular expressions for checking input length, uppercase hex codes, eight-character
 * activation codes, numbers with German prefixes and licence plates.
 */
package validation

/**
 * Some standard patterns.
 */
object ValidationPatterns {
    val lengthPattern: Regex = Regex("^.{1,254}$")

    val hexCodePattern: Regex = Regex("[A-F0-9]{5,8}")

    val activationCodePattern = Regex("[23456789ABCDEFGHJKLMNPQRSTUVWXYZ]{8}")

    val phonePattern = Regex("^(0[1-9][0-9]*)|((00|\\+)(49)[1-9][0-9]*)$")

    val countryCodePattern = Regex("^([+]?0{0,2}49[0]?|0)")

    val licensePlatePattern = Regex("^[A-Za-zÄÖÜäöü]{1,3}-[A-Za-z]{1,2}[1-9][0-9]{0,3}$")
}
