/*
 * Keeps one shared millisecond value for click listeners to use.
 */
package unnamed

/**
 * Time in milliseconds for which a view ignores further clicks after one is accepted.
 */
object DelayConfig {
    val delay = 500L
}
