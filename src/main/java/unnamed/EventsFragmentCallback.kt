/*
 * Lets a list page ask its parent fragment to recheck its floating action button.
 */
package unnamed

/**
 * Parent of the event list pages; told when a page switches between its main and empty state.
 */
interface EventsFragmentCallback {
    fun updateFabVisibility()
}
