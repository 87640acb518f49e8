package country

/**
 * The supported countries: the ISO code, which names the country's GeoJSON raw resource, mapped to
 * the key of its polygon, the ISO numeric country code. Germany is the home country.
 */
object PolygonCodes {
    @JvmField
    val countryCodes: Map<String, Int> = mapOf("de" to 276)
}
