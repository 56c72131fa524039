/*
 * Static access to the default SharedPreferences plus Gson storage of objects as JSON strings.
 * init must run before any other member, since settings and editor are lateinit. One editor is
 * kept for the whole process, and each write is applied at once, asynchronously.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import java.lang.reflect.Type

class SettingsStore {
    companion object {

        private val gson = Gson()

        lateinit var settings: SharedPreferences
            private set
        lateinit var editor: SharedPreferences.Editor
            private set

        /**
         * Lint's CommitPrefEdits warning is suppressed because this editor is held open and each
         * writer calls apply itself.
         */
        @SuppressLint("CommitPrefEdits")
        fun init(context: Context) {
            SettingsStore.settings = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            SettingsStore.editor = SettingsStore.settings.edit()
        }

        fun clearSettings() {
            // Removes every key, including IS_LOGGED_IN and the stored user.
            editor.clear().apply()
        }


        fun <T> putObject(key: String, o: T?, type: Type) {
            // A null object is written as the JSON text null, which Gson reads back as null.
            editor.putString(key, gson.toJson(o, type)).apply()
        }

        fun <T> getObject(key: String, klass: Class<T>): T? {
            val json = SettingsStore.settings.getString(key, null)

            if (json != null) return gson.fromJson(json, klass)

            return null
        }

        fun <T> getObject(key: String, type: Type): T? {
            val json = settings.getString(key, null)

            return if (json != null) gson.fromJson(json, type) else null
        }
    }
}
