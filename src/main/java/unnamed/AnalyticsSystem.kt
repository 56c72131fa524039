/*
 * Contract that each analytics backend implements to receive screen views and named actions.
 */
package unnamed

abstract class AnalyticsSystem {

    abstract fun trackScreen(screenName: String)

    abstract fun trackAction(screenName: String, action: String)
}
