/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications and keeps a user switch
 * for showing them. onMessageReceived builds the text either from a string resource named by the
 * payload's loc-key, with loc-args as format arguments, or from the plain notification or data
 * body. It hands that text, with an optional deeplink, to NotificationProcessor. Between onCreate
 * and onDestroy the service is registered as a listener there, and onIntentsReady wraps any
 * intents in a PendingIntent before showNotification posts it.
 */
package biz.cylevik.gifteka.network.firebase

import android.app.PendingIntent
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import biz.cylevik.gifteka.helpers.NotificationProcessor
import biz.cylevik.gifteka.ui.auth.EnterActivity
import biz.cylevik.gifteka.ui.main.MainActivity
import com.gifteka.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID
import org.json.JSONObject
import unnamed.SettingsStore
import unnamed.getStringId

class CloudMessagingService : FirebaseMessagingService(), NotificationProcessor.Listener
{
	companion object
	{
		private val TAG = CloudMessagingService::class.java.simpleName

		private const val KEY_PUSH = "IS_PUSH_ENABLED"
		// Pushes count as enabled until the user turns them off, because the stored flag defaults
		// to true.
		fun isPushEnabled(): Boolean = SettingsStore.settings
			.getBoolean(KEY_PUSH, true)

		fun setPushEnabled(enabled: Boolean) = SettingsStore.editor
			.putBoolean(KEY_PUSH, enabled)
			.apply()
	}

	override fun onCreate()
	{
		super.onCreate()
		// Paired with the removal in onDestroy so the processor holds no reference to a destroyed
		// service.
		NotificationProcessor.addListener(this)
	}

	override fun onDestroy()
	{
		NotificationProcessor.removeListener(this)
		super.onDestroy()
	}

    @SuppressWarnings("ConstantConditions")
	override fun onMessageReceived(remoteMessage: RemoteMessage?)
	{
		Log.d(TAG, "From: " + remoteMessage?.from)

     	    // Notification data payload: {"data":{"loc-key":"%#@template@%","loc-args":"[\"first\", \"second\", \"third\", \"forth\"]"}}"

         	val dataMap = remoteMessage?.data


	    var deeplink: JSONObject? = null
		val message = if (dataMap != null && dataMap.containsKey("loc-key"))
		{
			val localizationKey = dataMap["loc-key"]!!
			val localizationArgs = dataMap["loc-args"]!!;

			val context = baseContext
			val stringID = context.getStringId(localizationKey)
			// loc-args is a JSON array string such as ["a","b"]; it is parsed into a list that
			// becomes the vararg format arguments.
			val argList = gson.fromJson(localizationArgs, listType) as List<String>

			Log.i(TAG, "Receive message with key: $localizationKey and args: ${argList.toTypedArray().contentToString()}")

			// If formatting throws, for instance with too few arguments for the template, the push
			// is dropped and handlePush is not called.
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
		    // A deeplink that is not valid JSON becomes null, and the message still goes on
		    // without it.
		    deeplink = dataMap["deeplink"]?.let { try { JSONObject(it) } catch (e: Exception) { null } }
			localizedMessage
		}
		else
		{
			remoteMessage?.notification?.body
	            ?: dataMap?.get("body")
		}

         	NotificationProcessor.handlePush(deeplink, message)
	}

    override fun onIntentsReady(intents: List<Intent>?, text: String?)
    {
        // Without intents a notification needs text, so null text ends here silently.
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
            // MainActivity comes first so that leaving the pushed screens returns to it; with no
            // extra intents, getActivity launches MainActivity alone.
            val allIntents = mutableListOf<Intent>(
                    Intent(this, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    })
                    .apply {
                        addAll(intents) }

            // A random request code keeps each PendingIntent distinct, so a new push does not
            // reuse an earlier notification's intent.
            val intent = UUID.randomUUID().hashCode().let { pendingRequestCode ->
                if (allIntents.size == 1)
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

	// The TypeToken subclass keeps the List<String> element type available at runtime, so Gson
	// builds a list of strings.
	class StringListTypeToken internal constructor() : TypeToken<List<String>>()

	private val listType = StringListTypeToken().type
	private val gson = Gson()

	private fun showNotification(messageBody: String?, intent: PendingIntent? = null)
	{
		// Default target when no PendingIntent is supplied: EnterActivity, wrapped with request
		// code 0.
		val intentToShow = Intent(this, EnterActivity::class.java)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val usedIntent = intent ?: PendingIntent.getActivity(this, 0, intentToShow, PendingIntent.FLAG_ONE_SHOT)
		val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
		val notificationBuilder = NotificationCompat.Builder(this)
			.apply {
				setSmallIcon(android.R.drawable.ic_dialog_email)
                setLargeIcon((ContextCompat.getDrawable(applicationContext, R.mipmap.ic_launcher) as BitmapDrawable).bitmap)
				setContentTitle(getString(R.string.app_name))
				setContentText(messageBody)
				setSound(defaultSoundUri)
				val bigTextStyle = NotificationCompat.BigTextStyle().bigText(messageBody)
				setStyle(bigTextStyle)
                setAutoCancel(true)
				setContentIntent(usedIntent)
			}

		val manager = NotificationManagerCompat.from(this)
		// The current time in milliseconds, truncated to Int, serves as the notification id, so
		// successive pushes usually get separate notifications instead of replacing one another.
		manager.notify(System.currentTimeMillis()
				.toInt(), notificationBuilder.build())

	}
}
