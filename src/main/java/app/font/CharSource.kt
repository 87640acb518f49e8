/*
 * Pairs a single character with the FontSource it belongs to.
 */
package app.font

interface CharSource {

    val char: Char

    val fontSource: FontSource

}
