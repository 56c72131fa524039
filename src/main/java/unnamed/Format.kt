/*
 * Formats with the given number of decimals in the default locale, e.g. 3.14159 with 2 gives 3.14.
 */
package unnamed

inline fun Number.formatDecimal(decimals: Int) = String.format("%." + decimals + "f", this)
