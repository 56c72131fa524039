/*
 * Runs the chat screen for one event: a bottom-anchored message list, a text field and a send
 * button. onCreate builds the adapter and a ChatPresenter for the event id from the arguments.
 * onViewCreated binds the views and loads the first page only if the adapter is still empty. The
 * presenter reports back through the ChatView methods for paged history, pushed messages, send
 * results and removals. The send button is hidden while loading and for archived events, and a
 * progress bar replaces it while a message is sending.
 */
package unnamed

import unnamed.AnalyticsController.ScreenTitleProvider
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import biz.cylevik.gifteka.models.Message
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventStatus
import com.gifteka.R

class ChatFragment : BaseEventFragment(), LoadMoreAdapter.LoadMoreListener,
        ScreenTitleProvider, ChatPresenter.ChatView, MessagesAdapter.MessageClickListener {

    companion object {

        /**
         * Key under which newInstance stores the event id and onCreate reads it back.
         */
        private const val EXTRA_IN_EVENT_ID = "EXTRA_IN_EVENT_ID"

        /**
         * Use this factory: onCreate reads the arguments with !!, so a fragment created without
         * arguments crashes.
         */
        fun newInstance(event: Int): ChatFragment {
            return ChatFragment().apply {
                val arguments = Bundle().apply {
                    putInt(EXTRA_IN_EVENT_ID, event)
                }
                setArguments(arguments)
            }
        }
    }

    /**
     * These are assigned only in onViewCreated, so reading one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rvMessages: RecyclerView
    private lateinit var etMessage: EditText
    private lateinit var ivSend: ImageView
    private lateinit var pbChat: ProgressBar
    private lateinit var pbMessage: ProgressBar
    private lateinit var vgSendButton: ViewGroup
    /**
     * Both are created in onCreate and outlive a destroyed view, so a recreated view reuses the
     * adapter's items without reloading them.
     */
    private lateinit var presenter: ChatPresenter
    private lateinit var adapter: MessagesAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_chat, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_PAN pans the window to keep the focused input visible above the keyboard instead
        // of resizing the layout.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        adapter = MessagesAdapter(this, this, "start")
        // The !! requires a signed-in user; with none, onCreate throws a NullPointerException.
        val user = AuthManager.getCurrentUser()!!
        adapter.delegatesManager
                .addDelegate(IncomingMessageAdapter(requireContext(), user.id))
                .addDelegate(OutgoingMessageAdapter(requireContext(), user.id))

        val arguments = this.arguments!!
        // A missing key yields event id 0.
        val eventId = arguments.getInt(EXTRA_IN_EVENT_ID, 0)
        presenter = ChatPresenter(eventId, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each cast is non-null, so a layout lacking one of these ids throws here.
        rvMessages = this.view?.findViewById<View>(R.id.rvMessages) as RecyclerView
        etMessage = this.view?.findViewById<View>(R.id.etMessage) as EditText
        ivSend = this.view?.findViewById<View>(R.id.ivSend) as ImageView
        vgSendButton = this.view?.findViewById<View>(R.id.vgSendButton) as ViewGroup
        pbChat = this.view?.findViewById<View>(R.id.pbChat) as ProgressBar
        pbMessage = this.view?.findViewById<View>(R.id.pbMessage) as ProgressBar

        setupListeners()

        val layoutManager = LinearLayoutManager(context)
        // The list fills from the bottom, matching addItem appending new messages and the scroll
        // to itemCount - 1.
        layoutManager.stackFromEnd = true

        rvMessages.layoutManager = layoutManager
        rvMessages.adapter = adapter

        updateEventViewModel(activityEventViewModel)

        // Only an empty adapter triggers the first page; on view recreation the retained items are
        // shown as they are.
        if (adapter.items.isEmpty()) {
            setLoading(true)
            presenter.loadMessages()
        }
    }

    override fun updateEventViewModel(eventViewModel: EventViewModel) {
        super.updateEventViewModel(eventViewModel)
        // A null event leaves the button visibility and the adapter's access level unchanged.
        eventViewModel.event?.let {
            updateSendButtonVisibility(it)
            adapter.accessLevel = it.resolveAccessLevel()
        }
    }

    private fun updateSendButtonVisibility(event: Event) {
        // Only ARCHIVED hides the send controls; every other status shows them.
        vgSendButton.visibility = if (event.status != EventStatus.ARCHIVED) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onDestroy() {
        // Tied to onDestroy rather than the view, so the presenter's connection stays open across
        // view recreation.
        presenter.disconnect()
        super.onDestroy()
    }

    /**
     * The page number is ignored because the presenter keeps its own cursor in lastMessageId.
     */
    override fun onLoadMore(page: Int) {
        presenter.loadMessages()
    }

    private fun setupListeners() {
        val clickListener = SendClickListener(DelayConfig.delay, this)
        ivSend.setOnClickListener(clickListener)

        etMessage.setOnEditorActionListener { _, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                submitInput()
            }
            false
        }
    }

    /**
     * Non-Message items in the adapter are skipped; the first Message with the id is returned, or
     * null.
     */
    private fun findMessageByIdInternal(id: Long): Any? = adapter.items.find { it is Message && it.id == id }

    override fun showMessages(messages: List<Message>) {
        // Each loaded page comes newest first; it is inserted at index 0, oldest first, above
        // everything already shown.
        adapter.addItems(messages.reversed(), 0)
        hideLoading()
    }

    override fun addMessage(message: Message) {
        // Posting runs the duplicate check and insert on the UI thread, so a message pushed by the
        // server and also returned by the send call is added once, whichever arrives first.
        rvMessages.post {
            // Проверим - есть ли еще такое сообщение в списке?
            val alreadySent = findMessageByIdInternal(message.id)

            if (alreadySent == null) {
                adapter.addItem(message)
                rvMessages.scrollToPosition(adapter.itemCount - 1)
            }
        }
    }

    private fun submitInput() {
        val text = etMessage.text.toString()
        // Whitespace-only input is rejected, but the untrimmed text is what gets sent.
        if (text.trim().isEmpty()) return
        setSending(true)
        presenter.sendMessage(text)
        // Tracked when the send starts, so failed sends are counted too.
        trackAction(getString(R.string.analytics_action_chat_add))
    }

    override fun onMessageSent(message: Message) {
        // The field is cleared only on success; on failure onMessageSendFailed keeps the typed
        // text for a retry.
        etMessage.text = null
        setSending(false)

        // Проверим - есть ли еще такое сообщение в списке?
        val alreadySent = findMessageByIdInternal(message.id)

        // If the pushed copy arrived first, only the input and progress state are reset.
        if (alreadySent != null) return

        adapter.addItem(message)
        rvMessages.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * The text is not shown here; the presenter reports the error separately through showError.
     */
    override fun onMessageSendFailed(message: String) {
        setSending(false)
    }

    override fun showErrorMessage(message: String?) {
        // Hiding the spinner first means a failed page load doesn't leave the chat stuck in its
        // loading state.
        hideLoading()
        super.showErrorMessage(message)
    }

    override fun onMessageClick(message: Message, anchorView: View) {
        PopupMenu(requireContext(), anchorView, Gravity.RIGHT).apply {
            inflate(R.menu.chat_item_menu)

            setOnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.action_remove -> {
                        // The row is not removed here: it leaves the list only when the presenter
                        // receives onMessageRemoved and calls removeMessageFromList.
                        presenter.removeMessage(message.id)
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        }.show()
    }

    override fun removeMessageFromList(id: Long) {
        // indexOfFirst returns -1 for an unknown or already removed id, which is then ignored.
        val foundIndex = adapter.items.indexOfFirst { it is Message && it.id == id }
        if (foundIndex != -1) {
            // If dataBaseActivity is null, nothing is removed.
            dataBaseActivity?.runOnUiThread { adapter.removeItemAt(foundIndex) }
        }
    }

    private fun setSending(sending: Boolean) {
        if (sending) {
            pbMessage.visibility = View.VISIBLE
            ivSend.visibility = View.GONE
        } else {
            pbMessage.visibility = View.GONE
            ivSend.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        setLoading(false)
    }

    /**
     * Loading hides the whole send container; when loading ends, visibility is restored from the
     * event status, so an archived event stays hidden. event!! requires an event to be set by
     * then.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            vgSendButton.visibility = View.GONE
            pbChat.visibility = View.VISIBLE
        } else {
            updateSendButtonVisibility(event!!)
            pbChat.visibility = View.GONE
        }
    }

    override val screenName: String get() = getString(R.string.analytics_screen_event_chat)

    override val titleId: Int get() = R.string.event_show_messages_title

    // Ignores further clicks until the delay after a click has passed.
    class SendClickListener(private val delay: Long, private val fragment: ChatFragment) : View.OnClickListener {

        /**
         * If the delay were 1000 ms, a second tap 300 ms after the first would be ignored and a
         * tap at 1200 ms would submit. This gates only the button, not the keyboard action.
         */
        private var clickEnabled = true

        override fun onClick(view: View) {
            if (clickEnabled) {
                clickEnabled = false
                fragment.submitInput()
                view.postDelayed({
                    clickEnabled = true
                }, delay)
            }
        }
    }
}
