/*
 * Connects the chat screen to the server. REST calls through ChatService load paged history, send
 * messages and remove them, while a ChatSignalRManager connection delivers messages the server
 * pushes or removes. The connection opens in the constructor and stays open until disconnect is
 * called. Each REST result is delivered on the main thread, and each subscription is registered
 * through addSubscription. Failures reach the view through showError; errors that are not
 * ApiException are logged and replaced by a generic message with code -1.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.ChatSignalRManager
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.ChatService
import biz.cylevik.gifteka.data.network.services.MessageResponse
import biz.cylevik.gifteka.models.Message
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import java.util.Collections
import rx.schedulers.Schedulers

class ChatPresenter(eventId: Int, view: ChatView) :
        BasePresenter<ChatPresenter.ChatView>(view), ChatSignalRManager.Callback {

    companion object

    interface ChatView : BaseView {
        fun addMessage(message: Message)
        fun showMessages(messages: List<Message>)
        fun onMessageSent(message: Message)
        fun removeMessageFromList(id: Long)
        fun onMessageSendFailed(message: String)
    }

    /**
     * Paging cursor. Null fetches the newest page. After each load it becomes the last message's
     * id, and an empty or null page leaves it as it was.
     */
    private var lastMessageId: Long? = null

    /**
     * The event id doubles as the chat id for both the REST calls and the SignalR connection.
     */
    private val chatId = eventId
    private val signalRManager: ChatSignalRManager = ChatSignalRManager()
    private val chatService: ChatService = RestApi.createService(ChatService::class.java)

    /**
     * Creating the presenter opens the connection immediately, so its owner must call disconnect;
     * ChatFragment does this in onDestroy.
     */
    init {
        signalRManager.apply {
            chatId = this@ChatPresenter.chatId
            callback = this@ChatPresenter
            connect()
        }
    }

    /**
     * The fragment moves the resulting list changes onto the UI thread itself, through post and
     * runOnUiThread.
     */
    override fun onMessageReceived(messageResponse: MessageResponse) {
        view.addMessage(messageResponse.toModel())
    }

    override fun onMessageRemoved(id: Long) {
        view.removeMessageFromList(id)
    }

    /**
     * Requests 10 messages after the cursor. If the first call, with a null cursor, returns ids 50
     * down to 41, the cursor becomes 41 and the next call passes 41.
     */
    fun loadMessages() {
        chatService.getMessages(
                eventId = chatId,
                lastMessageId = lastMessageId,
                count = 10
        )
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map { responses -> responses?.map { it.toModel() } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<Message>?>() {
                    override fun onSuccess(messages: List<Message>?) {
                        lastMessageId = messages?.lastOrNull()?.id ?: lastMessageId
                        // A null page becomes an empty list, so showMessages still runs and the
                        // fragment hides its spinner.
                        view.showMessages(messages?.toList() ?: Collections.emptyList())
                    }

                    override fun onError(error: Throwable) {
                        // Server errors keep their own code and message.
                        if (error is ApiException) {
                            view.showError(error.code, error.message)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val exception = ApiException(-1, errorMsg)
                            view.showError(exception.code, exception.message)
                        }
                    }

                })
                .also(::addSubscription)
    }

    fun disconnect() {
        signalRManager.disconnect()
    }

    /**
     * The sent message comes back through onMessageSent, which skips it if the SignalR push
     * already added it.
     */
    fun sendMessage(message: String) {
        chatService.sendMessage(chatId, message)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map { it.toModel() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Message>() {
                    override fun onSuccess(message: Message?) {
                        view.onMessageSent(message!!)
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            // onMessageSendFailed runs first, so the fragment restores the send
                            // button before the error is shown.
                            view.onMessageSendFailed(error.message)
                            view.showError(error.code, error.message, false)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val exception = ApiException(-1, errorMsg)
                            view.onMessageSendFailed(exception.message)
                            view.showError(exception.code, exception.message, false)
                        }
                    }
                })
                .also(::addSubscription)
    }

    /**
     * Success does nothing because the list is updated only when the server pushes
     * onMessageRemoved.
     */
    fun removeMessage(id: Long) {
        chatService.removeMessage(id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(value: Boolean?) {
                    }

                    override fun onError(error: Throwable) {
                        if (error is ApiException) {
                            view.showError(error.code, error.message, false)
                        } else {
                            Log.d("Network", error.message, error)
                            val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                            val exception = ApiException(-1, errorMsg)
                            view.showError(exception.code, exception.message, false)
                        }
                    }
                })
                .also(::addSubscription)
    }
}
