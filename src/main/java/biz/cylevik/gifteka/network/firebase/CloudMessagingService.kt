package biz.cylevik.gifteka.network.firebase

import android.app.PendingIntent
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.util.Log
import biz.cylevik.gifteka.helpers.NotificationProcessor
import biz.cylevik.gifteka.ui.auth.EnterActivity
import biz.cylevik.gifteka.ui.main.MainActivity
import com.gifteka.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID
import org.json.JSONObject
import unnamed.SettingsStore
import unnamed.bew
import unnamed.bqk
import unnamed.fe
import unnamed.fl
import unnamed.getStringId

class CloudMessagingService : FirebaseMessagingService(), NotificationProcessor.Listener
{
	companion object
	{
		private val TAG = CloudMessagingService::class.java.simpleName

		// Pushes count as enabled until the setting is first stored.
		private const val KEY_PUSH = "IS_PUSH_ENABLED"
		fun isPushEnabled(): Boolean = SettingsStore.getSettings()
			.getBoolean(KEY_PUSH, true)

		fun setPushEnabled(enabled: Boolean) = SettingsStore.getEditor()
			.putBoolean(KEY_PUSH, enabled)
			.apply()
	}

	override fun onCreate()
	{
		super.onCreate()
		// The listener is registered only for the service's lifetime. It is removed before
		// super.onDestroy, so no callback reaches a destroyed service.
		NotificationProcessor.addListener(this)
	}

	override fun onDestroy()
	{
		NotificationProcessor.removeListener(this)
		super.onDestroy()
	}

    @SuppressWarnings("ConstantConditions")
	override fun a(remoteMessage: bew?)
	{
		Log.d(TAG, "From: " + remoteMessage?.a())

     	    // Notification data payload: {"data":{"loc-key":"%#@template@%","loc-args":"[\"first\", \"second\", \"third\", \"forth\"]"}}"

         	val dataMap = remoteMessage?.b()


	    var deeplink: JSONObject? = null
		// Messages with loc-key are built from a local string resource. The JSON array in loc-args
		// supplies the format arguments, e.g. "[\"Ann\",\"3\"]" becomes "Ann", "3". Otherwise the
		// text falls back to the data "body" entry.
		val message = if (dataMap != null && dataMap.containsKey("loc-key"))
		{
			val localizationKey = dataMap["loc-key"]!!
			val localizationArgs = dataMap["loc-args"]!!;

			val context = baseContext
			val stringID = context.getStringId(localizationKey)
			val argList = gson.fromJson(localizationArgs, listType) as List<String>

			Log.i(TAG, "Receive message with key: $localizationKey and args: ${argList.toTypedArray().contentToString()}")

			// If the string cannot be formatted with these arguments, the push is dropped and
			// handlePush is never called.
			val localizedMessage = try
			{
				val fullMessage = getString(stringID, *argList.toTypedArray())
				Log.d(TAG, "message = $fullMessage")
				fullMessage
			}
			catch(e: Exception)
			{
				Log.e(TAG, "Failed to construct message with Id: $stringID and args: ${argList.toTypedArray().contentToString()}")
				return
			}
		    deeplink = JSONObject(dataMap["deeplink"])
			localizedMessage
		}
		else
		{
			remoteMessage?.c()?.a()
	            ?: dataMap?.get("body")
		}

         	NotificationProcessor.handlePush(deeplink, message)
	}

    override fun onIntentsReady(intents: List<Intent>?, text: String?)
    {
        // Without intents, a null text means nothing is shown.
        if (intents == null)
        {
             text?:return

            if (isPushEnabled())
                showNotification(text)
            else
                Log.d(TAG, "Push received, but notification disabled!")
        }
        else
        {
            // MainActivity goes first as the base of the back stack, and its flags reuse an
            // existing instance. The supplied intents stack on top in order.
            val allIntents = mutableListOf<Intent>(
                    Intent(this, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    })
                    .apply {
                        addAll(intents) }

            // A random request code keeps each PendingIntent distinct from earlier unconsumed
            // ones. FLAG_ONE_SHOT lets each be used once.
            val intent = UUID.randomUUID().hashCode().let { pendingRequestCode ->
                if (allIntents.size == 1)
                    // A size of 1 means the supplied list was empty, so only MainActivity is
                    // launched.
                    PendingIntent.getActivity(this, pendingRequestCode, allIntents[0], PendingIntent.FLAG_ONE_SHOT)
                else
                    PendingIntent.getActivities(this, pendingRequestCode, allIntents.toTypedArray(), PendingIntent.FLAG_ONE_SHOT)
            }

            if (isPushEnabled())
                showNotification(text, intent)
            else
                Log.d(TAG, "Push received, but notification disabled!")
        }
    }

	class StringListTypeToken internal constructor() : TypeToken<List<String>>()

	// Subclassing TypeToken keeps the List<String> element type for Gson, which erasure would
	// otherwise lose.
	private val listType = StringListTypeToken().type
	private val gson = Gson()

	private fun showNotification(messageBody: String?, intent: PendingIntent? = null)
	{
		val intentToShow = Intent(this, EnterActivity::class.java)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val usedIntent = intent ?: PendingIntent.getActivity(this, 0, intentToShow, PendingIntent.FLAG_ONE_SHOT)
		val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
		val notificationBuilder = fe.c(this)
			.apply {
				a(android.R.drawable.ic_dialog_email)
                a((fl.a(applicationContext, R.mipmap.ic_launcher) as BitmapDrawable).bitmap)
				a(getString(R.string.app_name))
				b(messageBody)
				a(defaultSoundUri)
				val bigTextStyle = fe.b().a(messageBody)
				a(bigTextStyle)
                a(true)
				a(usedIntent)
			}

		val manager = bqk.a(this)
		// The id comes from the current time truncated to Int, so each push gets its own
		// notification. Two pushes in the same millisecond share an id.
		manager.notify(System.currentTimeMillis()
				.toInt(), notificationBuilder.a())

	}
}
