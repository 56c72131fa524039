/*
 * Saves the current time in milliseconds under one fixed settings key, overwriting the value from
 * any earlier call.
 */
package unnamed

/**
 * Records the time of a sign-in by code, kept with the settings for a later app review request.
 */
fun setAppReviewExtraDataOnEntry() {
    SettingsStore.editor.putLong("APP_REVIEW_ENTRY_TIME", System.currentTimeMillis()).apply()
}
