/*
 * Runs the screen for adding a greeting to an event or editing an existing one: a text plus at
 * most one attachment, which can be a photo, a video or a recorded audio clip. The companion's
 * intents carry the mode, the event id and, for editing, the greeting and its list position.
 * onCreate binds the views, builds the recorder, player and presenter, and in edit mode fills the
 * form from the greeting. The attachment lives in attachedFile, contentType and mediaData; the
 * picker result, recording, state restore and removeContent all rewrite these, and
 * updateFabVisibility re-derives the attach button and menu from them. On save the text, file and
 * type go to the presenter, and the view callbacks showGreetingAdded and showGreetingEdited return
 * the greeting as the activity result.
 */
package biz.cylevik.gifteka.ui.events.show.greeting.add

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import biz.cylevik.base.helpers.audio.AudioPlayHelper
import biz.cylevik.gifteka.data.network.services.ContentType
import biz.cylevik.gifteka.models.Greeting
import biz.cylevik.gifteka.models.content.Video
import biz.cylevik.gifteka.models.content.formattedLength
import biz.cylevik.gifteka.ui.EmptyPhotoActivity
import biz.cylevik.gifteka.ui.FullScreenImageActivity
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.video.VideoPlayerActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import java.io.File
import java.net.URI
import java.util.concurrent.TimeUnit
import unnamed.AudioRecorder
import unnamed.DelayConfig
import unnamed.CountdownTicker
import unnamed.GreetingEditorPresenter
import unnamed.Duration
import unnamed.MediaUtils
import unnamed.GreetingAudioPermissions
import unnamed.SettingsNavigator
import unnamed.VideoClip
import unnamed.loadUrlResized
import unnamed.setTextAndMoveCursor
import unnamed.createStateListDrawable
import unnamed.getDrawable
import unnamed.getPhotoWidth
import unnamed.showToast

/**
 * The overridden onTick, onError and onCompletion are the timer and playback callbacks, and
 * showVideo, showGreetingAdded and showGreetingEdited are the presenter-facing view methods.
 */
class GreetingActivity : BaseActivity(),
    AudioPlayHelper.PlaybackListener, CountdownTicker.TickListener, GreetingEditorPresenter.GreetingEditorView {

    companion object {
        private val TAG: String = GreetingActivity::class.java.simpleName

        /**
         * The mode is stored as a Long extra, so screenType must read it with getLongExtra;
         * reading it as an Int would miss the extra and fall back to the default.
         */
        private const val EXTRA_SCREEN_TYPE = "EXTRA_SCREEN_TYPE"

        private const val SCREEN_TYPE_EDIT = 1L
        private const val SCREEN_TYPE_ADD = 2L

        private const val EXTRA_EVENT_ID = "EXTRA_EVENT_ID"
        private const val EXTRA_GREETING = "EXTRA_GREETING"
        private const val EXTRA_ADAPTER_POSITION = "EXTRA_ADAPTER_POSITION"

        private const val ARG_UPLOAD_FILE_URI = "ARG_UPLOAD_FILE_URI"
        private const val ARG_CONTENT_TYPE = "ARG_CONTENT_TYPE"

        /**
         * Every photo and video picker launch shares this request code, and the kind of file is
         * told apart by the result type rather than by the code.
         */
        private const val REQ_ATTACH_FILE = 111

        /**
         * тип выбранного файла, возвращаемый EmptyPhotoActivity
         */
        private const val ATTACHED_PHOTO = 1
        /**
         * handleSelectedFile compares EmptyPhotoActivity.getResultType against these values; any
         * other value keeps the file but leaves contentType as it was.
         */
        private const val ATTACHED_VIDEO = 2

        /**
         * ключ результата, отдаваемого обратно
         */
        const val RESULT_GREETING = "RESULT_GREETING"

        /**
         * Builds the add-mode intent, which carries no greeting, so code that dereferences
         * greeting with !! must not run in this mode.
         */
        fun createScreenIntent(context: Context, eventId: Int): Intent {
            val intent = Intent(context, GreetingActivity::class.java)
            intent.putExtra(EXTRA_SCREEN_TYPE, SCREEN_TYPE_ADD)
            intent.putExtra(EXTRA_EVENT_ID, eventId)
            return intent
        }

        /**
         * Builds the edit-mode intent; showGreetingEdited sends adapterPosition back unchanged so
         * the caller can locate the row to update.
         */
        fun createEditIntent(
            context: Context,
            eventId: Int,
            greeting: Greeting,
            adapterPosition: Int
        ): Intent {
            val intent = Intent(context, GreetingActivity::class.java)
            intent.putExtra(EXTRA_SCREEN_TYPE, SCREEN_TYPE_EDIT)
            intent.putExtra(EXTRA_GREETING, greeting)
            intent.putExtra(EXTRA_EVENT_ID, eventId)
            intent.putExtra(EXTRA_ADAPTER_POSITION, adapterPosition)
            return intent
        }
    }

    /**
     * Acts on the first tap, then ignores further taps until delay ms have passed, when a runnable
     * posted on the view sets canClick back; the other nested listeners use the same guard.
     */
    class AttachFileClickListener(
        private val delay: Long,
        private val activity: GreetingActivity
    ) : View.OnClickListener {

        private var canClick = true

        override fun onClick(v: View) {
            if (canClick) {
                canClick = false
                activity.showAttachFileDialog()
                v.postDelayed({ canClick = true }, delay)
            }
        }
    }

    /**
     * Attached to the whole recording panel, so a tap anywhere on it ends the recording.
     */
    class StopRecordingClickListener(private val delay: Long, private val activity: GreetingActivity) : View.OnClickListener {

        private var canClick = true

        override fun onClick(v: View) {
            if (canClick) {
                canClick = false
                activity.finishRecording()
                v.postDelayed({ canClick = true }, delay)
            }
        }
    }

    class PlayPauseClickListener(private val delay: Long, private val activity: GreetingActivity) : View.OnClickListener {

        private var canClick = true

        override fun onClick(v: View) {
            if (canClick) {
                canClick = false
                // A ToggleButton flips its checked state before its click listener runs, so
                // isChecked here is the state the user just switched to: checked starts playback
                // and unchecked stops it.
                if (activity.stopPlayingButton.isChecked) {
                    activity.playAudio()
                } else {
                    activity.stopAudio()
                }
                v.postDelayed({ canClick = true }, delay)
            }
        }
    }

    class RemoveContentClickListener(private val delay: Long, private val activity: GreetingActivity) : View.OnClickListener {

        private var canClick = true

        override fun onClick(v: View) {
            if (canClick) {
                canClick = false
                activity.removeContent()
                v.postDelayed({ canClick = true }, delay)
            }
        }
    }

    /**
     * For video, a locally attached file takes priority; otherwise the greeting's server file is
     * played, which needs an edit-mode greeting that has a file. For images, the attached file
     * opens by path, and the greeting's own photo opens from its model when one is present.
     */
    class PhotoClickListener(private val delay: Long, private val activity: GreetingActivity) : View.OnClickListener {

        private var canClick = true

        override fun onClick(v: View) {
            if (canClick) {
                canClick = false
                if (activity.contentType == ContentType.VIDEO) {
                    if (activity.attachedFile == null) {
                        activity.playGreetingVideo(activity.greeting!!.file!!)
                    } else {
                        activity.playAttachedVideo(activity.attachedFile!!)
                    }
                } else if (activity.contentType == ContentType.IMAGE) {
                    if (activity.attachedFile != null) {
                        val localFileUri = activity.attachedFile!!.absolutePath
                        activity.startActivity(FullScreenImageActivity.createFilePathIntent(activity, localFileUri))
                    }

                    val photo = activity.greeting?.photo
                    if (photo != null) {
                        activity.startActivity(FullScreenImageActivity.createIntent(activity, photo))
                    }
                }
                v.postDelayed({ canClick = true }, delay)
            }
        }
    }

    /**
     * Add mode passes eventId and edit mode passes the current greeting; in both cases the second
     * text argument is empty. A null attachedFile means there is no new upload, and contentType
     * sends the current kind, which is null after removal.
     */
    class SaveClickListener(private val delay: Long, private val activity: GreetingActivity) : View.OnClickListener {

        private var canClick = true

        override fun onClick(v: View) {
            if (canClick) {
                canClick = false
                if (activity.screenType == SCREEN_TYPE_ADD) {
                    activity.presenter.addCongratulation(
                        activity.textInput.text.toString(), "",
                        activity.attachedFile, activity.contentType,
                        activity.eventId
                    )
                } else {
                    activity.presenter.editGreeting(
                        activity.greeting!!, activity.textInput.text.toString(), "", activity.attachedFile, activity.contentType
                    )
                }
                v.postDelayed({ canClick = true }, delay)
            }
        }
    }

    private lateinit var photoView: SimpleDraweeView
    private lateinit var textInput: EditText
    private lateinit var actionContainer: ViewGroup
    private lateinit var actionText: TextView
    private lateinit var addFileButton: FloatingActionButton
    private lateinit var videoDurationText: TextView
    private lateinit var audioDurationText: TextView
    private lateinit var stopRecordingButton: ImageView
    private lateinit var recordAudioContainer: ViewGroup
    private lateinit var playAudioContainer: ViewGroup
    private lateinit var stopPlayingButton: ToggleButton
    private lateinit var deleteAudioButton: ImageButton
    private lateinit var curMediaTimeText: TextView
    private lateinit var leftTimeText: TextView
    private lateinit var durationSeekBar: SeekBar
    /**
     * Falls back to add mode when the extra is missing; the value is read lazily on first use in
     * onCreate.
     */
    private val screenType: Long by lazy { intent.getLongExtra(EXTRA_SCREEN_TYPE, SCREEN_TYPE_ADD) }
    /**
     * Defaults to 0 when the launching intent carries no event id.
     */
    private val eventId: Int by lazy { intent.getIntExtra(EXTRA_EVENT_ID, 0) }
    private val adapterPosition: Int by lazy { intent.getIntExtra(EXTRA_ADAPTER_POSITION, 0) }
    /**
     * photoWidth and photoHeight set the target size for every loadUrlResized call, whether the
     * source is a server image or a local file.
     */
    private val photoWidth by lazy { getPhotoWidth(this) }
    private val photoHeight by lazy {
        resources.getDimensionPixelSize(R.dimen.event_show_greeting_add_photo_height)
    }
    /**
     * Holds the kind of the current attachment, with null meaning none. It drives the menu, the
     * attach button, photo taps and the save call.
     */
    private var contentType: ContentType? = null
    private var recorder: AudioRecorder? = null
    private var audioPlayHelper: AudioPlayHelper? = null
    /**
     * Must be assigned before updateSeekBarMax, updateTimeLabels or onTick read it while the
     * player runs. Only the sound paths assign it, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaData: Duration
    /**
     * Holds the file picked or recorded on this screen; when it is null, the greeting's existing
     * server content (edit mode) is what gets shown and played.
     */
    private var attachedFile: File? = null
    private lateinit var presenter: GreetingEditorPresenter
    /**
     * Set from the greeting's photo or file id in edit mode and cleared by removeContent.
     */
    private var contentId: Int? = null

    /**
     * Set only in edit mode, so each greeting!! in this class assumes SCREEN_TYPE_EDIT.
     */
    private var greeting: Greeting? = null

    /**
     * The order here matters: greeting is read before populateFromGreeting, views are bound before
     * setupClickListeners, the presenter exists before any content loads, and saved state is
     * restored last so it replaces whatever the greeting filled in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_greeting)
        if (screenType == SCREEN_TYPE_EDIT) {
            greeting = intent.getParcelableExtra(EXTRA_GREETING)
        }

        toolbar?.overflowIcon?.let { it.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN) }

        /*
            СОЗДАНИЕ VIEW
         */
        photoView = findViewById(R.id.sdvPhoto)
        textInput = findViewById(R.id.etText)
        actionContainer = findViewById(R.id.vgAction)
        actionText = findViewById(R.id.tvAction)
        addFileButton = findViewById(R.id.fabAddFile)
        videoDurationText = findViewById(R.id.tvVideoDuration)
        audioDurationText = findViewById(R.id.tvAudioDuration)
        stopRecordingButton = findViewById(R.id.btnStopRecordingAudio)
        recordAudioContainer = findViewById(R.id.vgRecordAudio)
        playAudioContainer = findViewById(R.id.vgPlayAudio)
        stopPlayingButton = findViewById(R.id.btnStopPlayingAudio)
        deleteAudioButton = findViewById(R.id.btnDeleteAudio)
        curMediaTimeText = findViewById(R.id.tvCurMediaTime)
        leftTimeText = findViewById(R.id.tvLeftTime)
        durationSeekBar = findViewById(R.id.sbDuration)
        durationSeekBar.thumb.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.create_edit_greeting_audio_player_sb_progress
            ),
            PorterDuff.Mode.SRC_IN
        )

        /*
            ПОДГОТОВКА
         */
        recorder = AudioRecorder(this, this)
        // Creating the player here is what lets the later audioPlayHelper!! calls succeed once
        // onCreate has run.
        audioPlayHelper = AudioPlayHelper(this, this, this)
        supportActionBar?.setHomeAsUpIndicator(
            getDrawable(
                R.drawable.ic_clear,
                this
            )
        )
        videoDurationText.setCompoundDrawablesWithIntrinsicBounds(
            getDrawable(
                R.drawable.ic_congratulations_play,
                this
            ), null, null, null
        )
        setupClickListeners()
        presenter = GreetingEditorPresenter(this, this)

        if (screenType == SCREEN_TYPE_EDIT) {
            actionText.text = getString(R.string.event_greeting_add_action_save)
            populateFromGreeting()
            assignScreenName(getString(R.string.analytics_screen_edit_greeting))
        } else {
            actionText.text = getString(R.string.event_greeting_add_action_add)
            assignScreenName(getString(R.string.analytics_screen_add_greeting))
        }
        stopPlayingButton.background = createStateListDrawable(
            R.drawable.ic_stop,
            R.drawable.ic_play_audio_message
        )
        // savedInstanceState is non-null only on re-creation, and only then can a previously
        // attached file be restored.
        if (savedInstanceState != null) {
            val savedUri = savedInstanceState.getParcelable<Uri>(ARG_UPLOAD_FILE_URI)
            if (savedUri != null) {
                restoreAttachedFile(File(savedUri.path), savedInstanceState.getSerializable(ARG_CONTENT_TYPE) as ContentType?)
            }
        }
    }

    /**
     * Calls removeContent first, which clears the UI and, in edit mode, strips the greeting's own
     * media. Images and videos then go through handleSelectedFile as if freshly picked, so a video
     * is reloaded through the presenter. Sound reads its duration and shows the player, and a null
     * or other type keeps only the file.
     */
    private fun restoreAttachedFile(file: File, type: ContentType?) {
        removeContent()
        when (type) {
            ContentType.IMAGE -> handleSelectedFile(file, ATTACHED_PHOTO)
            ContentType.VIDEO -> handleSelectedFile(file, ATTACHED_VIDEO)
            ContentType.SOUND -> {
                attachedFile = file
                contentType = type
                mediaData = MediaUtils.readDuration(this, attachedFile)
                showPlayAudioUi()
            }
            else -> attachedFile = file
        }
    }

    /**
     * Only the attached file and its content type are saved. Other state is not written here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is written when no file is attached, because in edit mode the greeting is read
        // again from the intent on re-creation.
        attachedFile?.let {
            outState.putParcelable(ARG_UPLOAD_FILE_URI, Uri.fromFile(it))
            outState.putSerializable(ARG_CONTENT_TYPE, contentType)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Releases the player and recorder that were created in onCreate (or again in
     * populateFromGreeting and startRecording).
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        audioPlayHelper?.release()
        recorder?.release()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.greeting_activity_menu, menu)
        return true
    }

    /**
     * The !! assumes the inflated menu contains action_remove_content. The item shows only for
     * images and videos, because audio has its own delete button in the player.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val removeContentItem =
            menu?.findItem(R.id.action_remove_content)!!
        removeContentItem.isVisible = hasRemovableContent()
        if (removeContentItem.isVisible) {
            removeContentItem.title = getRemoveContentLabel()
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The null and sound cases yield an empty title, which is never seen because the item is
     * hidden for them.
     */
    private fun getRemoveContentLabel(): String {
        return when (contentType) {
            null -> ""
            ContentType.IMAGE -> getString(R.string.event_greeting_add_action_remove_content_image)
            ContentType.VIDEO -> getString(R.string.event_greeting_add_action_remove_content_video)
            else -> ""
        }
    }

    private fun hasRemovableContent() =
        (contentType == ContentType.IMAGE || contentType == ContentType.VIDEO)

    /**
     * The inner return true leaves the whole method, so selecting the item does not reach the
     * super call.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_remove_content -> {
                removeContent()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Hides the attach button while any attachment exists or a recording is running. For example,
     * after finishRecording sets SOUND it becomes GONE, and after removeContent clears the type
     * with the recorder stopped it becomes VISIBLE. invalidateOptionsMenu makes
     * onPrepareOptionsMenu recompute the remove item.
     */
    private fun updateFabVisibility() {
        addFileButton.visibility = if ((hasRemovableContent() || contentType == ContentType.SOUND)
            || recorder?.isRunning() ?: false
        ) View.GONE else View.VISIBLE
        invalidateOptionsMenu()
    }

    /**
     * Edit mode only. For IMAGE it needs a non-null photo and for VIDEO a non-null file, otherwise
     * !! throws. Text is filled in for every type, including no content.
     */
    private fun populateFromGreeting() {
        contentType = greeting!!.contentType
        when (greeting!!.contentType) {
            null -> {
            }

            ContentType.IMAGE -> {
                contentId = greeting!!.photo!!.id

                photoView.loadUrlResized(
                    greeting?.photo?.large,
                    photoWidth,
                    photoHeight
                )
            }

            ContentType.SOUND -> {
                // Replaces the player that onCreate created, with the same listener arguments.
                audioPlayHelper = AudioPlayHelper(this, this, this)
                playAudioContainer.visibility = View.VISIBLE
                durationSeekBar.visibility = View.VISIBLE
                // The duration comes from the greeting's sound model, because there is no local
                // file to measure. getAudioPath later falls back to greeting.sound.original
                // because attachedFile stays null.
                mediaData = Duration(greeting?.sound?.duration)
                updateSeekBarMax()
                updateTimeLabels(0, mediaData)
            }

            ContentType.VIDEO -> {
                contentId = greeting!!.file!!.id
                showVideoDuration()
                videoDurationText.text = greeting!!.file!!.formattedLength()
                photoView.loadUrlResized(
                    greeting!!.file!!.preview.original,
                    photoWidth,
                    photoHeight
                )
            }
        }
        textInput.setTextAndMoveCursor(greeting?.text)
        updateFabVisibility()
    }

    /**
     * View callback reached after presenter.loadVideo. It shows the duration from the clip and a
     * preview loaded from the local file URI.
     */
    override fun showVideo(videoData: VideoClip) {
        showVideoDuration()
        videoDurationText.text = videoData.format()
        photoView.loadUrlResized(Uri.fromFile(videoData.file).toString(), photoWidth, photoHeight)
    }

    /**
     * Every button gets the same DelayConfig.delay tap guard, while the seek bar and the save
     * action differ only in what they call.
     */
    private fun setupClickListeners() {
        addFileButton.setOnClickListener(
            AttachFileClickListener(DelayConfig.delay, this)
        )
        recordAudioContainer.setOnClickListener(
            StopRecordingClickListener(DelayConfig.delay, this)
        )
        stopPlayingButton.setOnClickListener(
            PlayPauseClickListener(DelayConfig.delay, this)
        )
        deleteAudioButton.setOnClickListener(
            RemoveContentClickListener(DelayConfig.delay, this)
        )
        photoView.setOnClickListener(
            PhotoClickListener(DelayConfig.delay, this)
        )
        // onProgressChanged fires both for user drags and when onTick sets progress in code. Every
        // change refreshes the labels through onTick, but only user drags move the player, via
        // setCount.
        durationSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Log.d(TAG, "progress = $progress  fromUser = $fromUser")
                onTick(progress)
                if (fromUser) {
                    audioPlayHelper!!.setCount(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })
        actionContainer.setOnClickListener(
            SaveClickListener(DelayConfig.delay, this)
        )
    }

    /**
     * Plays a server-side Video model, whereas playAttachedVideo plays a local file by path; both
     * log the same analytics action.
     */
    private fun playGreetingVideo(video: Video) {
        trackAction(getString(R.string.analytics_action_greeting_play_video))
        startActivity(
            VideoPlayerActivity.createIntent(this, video)
        )
    }

    private fun playAttachedVideo(file: File) {
        trackAction(getString(R.string.analytics_action_greeting_play_video))
        startActivity(
            VideoPlayerActivity.createIntentForFile(this, file.absolutePath)
        )
    }

    /**
     * Each option index is the position in the string array resource, so the constants below must
     * follow that array's order. The audio option only requests permission, and the four picker
     * options all return through onActivityResult with REQ_ATTACH_FILE.
     */
    private fun showAttachFileDialog() {
        val optionsList = this.resources.getStringArray(R.array.event_congratulation_add_attach_file_menu)
        AlertDialog.Builder(this)
            .setItems(optionsList, object : DialogInterface.OnClickListener {
                private val TAKE_AUDIO = 0
                private val TAKE_PHOTO = 1
                private val FROM_GALLERY_PHOTO = 2
                private val TAKE_VIDEO = 3
                private val FROM_GALLERY_VIDEO = 4

                override fun onClick(dialog: DialogInterface, which: Int) {
                    when (which) {
                        TAKE_AUDIO -> GreetingAudioPermissions.requestAudioPermission(this@GreetingActivity)
                        TAKE_PHOTO -> startActivityForResult(
                            EmptyPhotoActivity.createCameraImageIntent(this@GreetingActivity),
                            REQ_ATTACH_FILE
                        )
                        FROM_GALLERY_PHOTO -> startActivityForResult(
                            EmptyPhotoActivity.createGalleryImageIntent(this@GreetingActivity),
                            REQ_ATTACH_FILE
                        )
                        TAKE_VIDEO -> startActivityForResult(
                            EmptyPhotoActivity.createCameraVideoIntent(this@GreetingActivity),
                            REQ_ATTACH_FILE
                        )
                        FROM_GALLERY_VIDEO -> startActivityForResult(
                            EmptyPhotoActivity.createGalleryVideoIntent(this@GreetingActivity),
                            REQ_ATTACH_FILE
                        )
                    }
                }
            })
            .show()
    }

    fun showPermissionDenied() {
        showToast(R.string.event_greeting_alert_permission_explanation_audio)
    }

    /**
     * Offers a shortcut to the app's system settings page, and tapping outside the dialog
     * dismisses it.
     */
    fun showPermissionSettingsDialog() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.event_greeting_alert_permission_explanation_audio))
            .setPositiveButton(getString(R.string.permissions_alert_open_settings), { _, _ ->
                SettingsNavigator.openAppSettings(this)
            })
            .setCancelable(true)
            .show()
    }

    /**
     * Recreates the recorder if it is null. start runs before updateFabVisibility so that
     * isRunning already hides the attach button. onTick(0) resets the duration label, and the save
     * button stays hidden until finishRecording.
     */
    fun startRecording() {
        if (recorder == null) {
            recorder = AudioRecorder(this, this)
        }
        recorder!!.start()
        updateFabVisibility()
        onTick(0)
        recordAudioContainer.visibility = View.VISIBLE
        actionContainer.visibility = View.GONE
    }

    /**
     * Stops the recorder, takes its output path as the attachment, reads the duration from that
     * file into mediaData and only then shows the player, which reads mediaData.
     */
    private fun finishRecording() {
        Log.d(TAG, "onStopRecordAudioClick")
        recorder!!.stop()
        recordAudioContainer.visibility = View.GONE
        actionContainer.visibility = View.VISIBLE
        attachedFile = File(recorder!!.getOutputPath())

        contentType = ContentType.SOUND
        mediaData = MediaUtils.readDuration(this, attachedFile)
        showPlayAudioUi()
    }

    /**
     * показывает элементы для проигрывания аудио
     */
    private fun showPlayAudioUi() {
        // contentType is already SOUND here, so this hides the attach button; mediaData must be
        // assigned before the seek bar and labels are set.
        updateFabVisibility()
        playAudioContainer.visibility = View.VISIBLE
        durationSeekBar.visibility = View.VISIBLE
        updateSeekBarMax()
        updateTimeLabels(0, mediaData)
    }

    /**
     * A local recording takes priority; otherwise the edit-mode greeting's sound URL is used,
     * which requires a greeting with a sound.
     */
    private fun getAudioPath(): String =
        if (attachedFile == null) greeting!!.sound!!.original else attachedFile!!.absolutePath

    /**
     * The maximum is in whole seconds; for example, a 75-second clip gives 75.
     */
    private fun updateSeekBarMax() {
        durationSeekBar.max = 1 * mediaData.seconds.toInt()
    }

    private fun playAudio() {
        audioPlayHelper!!.play(getAudioPath())
    }

    private fun stopAudio() {
        // onTick updates the seek bar only while audioPlayHelper.isRunning is true, so the reset to
        // 0 has to happen before stop.
        onTick(0)
        audioPlayHelper!!.stop()
    }

    /**
     * Turns a tick count into seconds, for example 10 ticks at a 500 ms INTERVAL give 10*500/1000
     * = 5. The raw tick goes to the seek bar and the seconds go to the labels. Playback takes
     * priority over recording, and if neither is running nothing changes. Both !! calls need the
     * player and recorder to exist.
     */
    override fun onTick(second: Int) {
        val secondCount = (second * CountdownTicker.INTERVAL
                / TimeUnit.SECONDS.toMillis(1)).toInt()

        if (audioPlayHelper!!.isRunning) {
            durationSeekBar.progress = second
            updateTimeLabels(secondCount, mediaData)
        } else {
            if (recorder!!.isRunning()) {
                updateAudioDuration(secondCount)
            }
        }
    }

    private fun updateAudioDuration(second: Int) {
        audioDurationText.text = MediaUtils.formatDuration(second.toLong())
    }

    /**
     * The remaining time is total minus elapsed; for example, 75 seconds total with 20 elapsed
     * shows "-" plus the formatted 55.
     */
    private fun updateTimeLabels(second: Int, fileData: Duration) {
        curMediaTimeText.text = MediaUtils.formatDuration(second.toLong())
        leftTimeText.text = "-" + MediaUtils.formatDuration(fileData.seconds - second)
    }

    /**
     * The what and extra codes from the player are ignored, and only a generic toast is shown.
     */
    override fun onError(what: Int, extra: Int) {
        showToast(R.string.audio_play_error)
    }

    /**
     * Unchecking the toggle makes the next tap start playback again, because
     * PlayPauseClickListener reads the flipped state.
     */
    override fun onCompletion() {
        Log.d(TAG, "onCompletion")
        onTick(0)
        stopPlayingButton.isChecked = false
    }

    /**
     * Clears every attachment field, hides and stops the player and clears the preview. In edit
     * mode it also strips the greeting's media so that saving, photo taps and getAudioPath no
     * longer see the old content; the attach button then returns.
     */
    fun removeContent() {
        attachedFile = null
        contentType = null
        contentId = null

        playAudioContainer.visibility = View.GONE
        durationSeekBar.visibility = View.GONE
        if (audioPlayHelper!!.isRunning) {
            audioPlayHelper!!.stop()
        }

        // The cast selects the String overload of setImageURI, since a bare null would match more
        // than one overload.
        photoView.setImageURI(null as String?)

        if (screenType == SCREEN_TYPE_EDIT) {
            // copy keeps the text and all other fields while removing only the media references.
            greeting = greeting!!.copy(contentType = null, photo = null, file = null, sound = null)
        }
        updateFabVisibility()
        hideVideoDuration()
    }

    private fun showVideoDuration() {
        videoDurationText.visibility = View.VISIBLE
    }

    private fun hideVideoDuration() {
        videoDurationText.visibility = View.GONE
    }

    /**
     * Sends back the edited greeting together with the list position it was opened from, then
     * closes the screen.
     */
    override fun showGreetingEdited(greeting: Greeting) {
        val intent = Intent()
        intent.putExtra(RESULT_GREETING, greeting)
        intent.putExtra(EXTRA_ADAPTER_POSITION, adapterPosition)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The add result carries no position, because the new greeting has no row yet.
     */
    override fun showGreetingAdded(greeting: Greeting) {
        val intent = Intent()
        intent.putExtra(RESULT_GREETING, greeting)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to GreetingAudioPermissions, which decides how to react for the
        // audio request.
        GreetingAudioPermissions.handlePermissionResult(this, requestCode, grantResults)
    }

    /**
     * A cancelled or failed picker returns early, and of the returned URIs only the first is used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQ_ATTACH_FILE) {
            val paths = EmptyPhotoActivity.getResultFileUris(data)
            val type = EmptyPhotoActivity.getResultType(data)

            if (paths.isNotEmpty()) {
                // File(URI) accepts only absolute file: URIs; any other scheme throws
                // IllegalArgumentException.
                handleSelectedFile(File(URI(paths[0].toString())), type)
            }
        }
    }

    /**
     * A null file is ignored. attachedFile is set before the type check, so an unknown type keeps
     * the file but the old contentType. A photo previews at once, while a video is handed to the
     * presenter, which answers through showVideo.
     */
    private fun handleSelectedFile(file: File?, type: Int) {
        if (file == null) {
            return
        }
        attachedFile = file

        when (type) {
            ATTACHED_PHOTO -> {
                contentType = ContentType.IMAGE
                photoView.loadUrlResized(Uri.fromFile(file).toString(), photoWidth, photoHeight)
                hideVideoDuration()
            }
            ATTACHED_VIDEO -> {
                showVideoDuration()
                contentType = ContentType.VIDEO
                presenter.loadVideo(Uri.fromFile(file))
            }
        }
        updateFabVisibility()
    }
}
