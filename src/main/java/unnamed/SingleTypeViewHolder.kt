package unnamed

/**
 * Presenter for a preference view whose preference id is always 1.
 */
class SingleTypeViewHolder(view: PreferenceView): AbstractPreferencesPresenter(view) {
    override val preferenceId = 1

}
