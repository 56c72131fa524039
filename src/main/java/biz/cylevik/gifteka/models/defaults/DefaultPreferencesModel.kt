/*
 * Wraps the list of default preferences as a single model object.
 */
package biz.cylevik.gifteka.models.defaults

class DefaultPreferencesModel(val preferences: List<DefaultPreference>)
