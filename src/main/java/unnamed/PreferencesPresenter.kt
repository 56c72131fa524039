/*
 * Sends all inherited preference requests with preferenceId 0.
 */
package unnamed

class PreferencesPresenter(view: PreferencePresenter.PreferenceView) : AbstractPreferencesPresenter(view) {
	override val preferenceId: Int = 0
}
