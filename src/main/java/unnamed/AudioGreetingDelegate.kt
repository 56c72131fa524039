/*
 * Shows sound greetings in a list and plays one at a time through a single AudioPlayHelper, which
 * reports ticks, errors and completion back to this delegate. The shared state is
 * currentPlayingPosition. The click listener sets it and starts or stops the helper. onTick and
 * onCompletion read it to ask the adapter to rebind that row. onBindViewHolder compares it with
 * each row and uses the helper's count to draw the toggle, seek bar and time. release() clears the
 * position and drops the helper, and the next bind creates a new one.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import biz.cylevik.base.helpers.audio.AudioPlayHelper
import biz.cylevik.gifteka.data.network.services.ContentType
import biz.cylevik.gifteka.models.Greeting
import biz.cylevik.gifteka.models.event.Event
import com.gifteka.R
import java.util.concurrent.TimeUnit

class AudioGreetingDelegate(
        val adapter: GreetingsAdapter,
        context: Context,
        event: Event
) : GreetingAdapter(context, event),
        AudioPlayHelper.PlaybackListener,
        CountdownTicker.TickListener {
    private var audioPlayHelper: AudioPlayHelper? = null
    private val inflater2 = LayoutInflater.from(context)
    /**
     * Adapter position of the row being played, or -1 when nothing plays.
     */
    private var currentPlayingPosition = -1

    companion object {
        val TAG = AudioGreetingDelegate::class.java.simpleName
    }

    init {
        Log.d(TAG, "init:: this = $this")
        // The delegate goes in as both listener arguments, since it implements PlaybackListener
        // and TickListener.
        audioPlayHelper = AudioPlayHelper(context, this,this)
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Greeting && item.contentType == ContentType.SOUND
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // Both factory methods build the same AudioViewHolder, so both base classes get an
        // identical holder with its listeners already attached.
        return createAudioHolder(parent) as RecyclerView.ViewHolder
    }

    override fun createGreetingHolder(parent: ViewGroup): GreetingAdapter.GreetingViewHolder {
        return createAudioHolder(parent) as GreetingAdapter.GreetingViewHolder
    }

    fun createAudioHolder(parent: ViewGroup): AudioViewHolder {
        val view = inflater2.inflate(R.layout.item_greeting_audio_content, parent, false)
        val vh = AudioViewHolder(view)
        vh.seekBar.thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        // Each holder gets its own listener, and DelayConfig.delay sets how long that listener
        // ignores repeat clicks.
        vh.playStopButton.setOnClickListener(AudioClickListener(DelayConfig.delay, vh, this, parent))
        vh.playStopButton.background = parent.context.createStateListDrawable(
                R.drawable.ic_stop,
                R.drawable.ic_play_audio_message
        )
        vh.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user write to the helper's count, so setting progress in
                // onBindViewHolder does not feed back into playback.
                if (fromUser) audioPlayHelper!!.count = progress
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        return vh
    }

    override fun onBindViewHolder(holder: GreetingAdapter.GreetingViewHolder, item: Greeting) {
        super.onBindViewHolder(holder, item)
        // The helper is rebuilt here after release() nulled it, so binding after a release still
        // works.
        if (audioPlayHelper == null) {
            Log.d(TAG, "onBindViewHolder:: create AudioPlayHelper this = $this")
            audioPlayHelper = AudioPlayHelper(context, this, this)
        }
        Log.d(TAG, "onBindViewHolder:: curPlayingAudioAdapterPosition = " + currentPlayingPosition + "  curProgress = " + audioPlayHelper!!.count)
        val vh = holder as AudioViewHolder
        val duration = Duration.parseTime(item.sound!!.duration)
        // A row shows as playing only while its current adapter position equals
        // currentPlayingPosition, so a recycled holder bound elsewhere shows as stopped.
        val isPlaying = vh.adapterPosition == currentPlayingPosition
        vh.playStopButton.isChecked = isPlaying
        vh.seekBar.max = duration.toInt() * 1
        vh.seekBar.progress = if (isPlaying) audioPlayHelper!!.count else 0
        if (vh.playStopButton.isChecked) {
            // count is in ticks of CountdownTicker.INTERVAL milliseconds, so it is turned into
            // whole seconds. For example, 6 ticks at 500 ms gives 3000 / 1000 = 3. The integer
            // division drops any partial second.
            val progressSec = audioPlayHelper!!.count * CountdownTicker.INTERVAL / TimeUnit.SECONDS.toMillis(1)
            Log.d(TAG, " progressSec = $progressSec")
            vh.timeText.text = MediaUtils.formatDuration(progressSec)
        } else {
            // A stopped row shows the full length instead of the elapsed time.
            vh.timeText.text = MediaUtils.formatDuration(duration)
        }

    }

    class AudioViewHolder(view: View) : GreetingAdapter.GreetingViewHolder(view) {
        val playStopButton = view.findViewById<ToggleButton>(R.id.btnPlayStop)
        val timeText = view.findViewById<TextView>(R.id.tvCurMediaTime)
        val seekBar = view.findViewById<SeekBar>(R.id.sbDuration)
    }

    private class AudioClickListener(
            private val delay: Long,
            private val holder: AudioViewHolder,
            private val delegate: AudioGreetingDelegate,
            private val parent: ViewGroup
    ) : View.OnClickListener {
        /**
         * False during the delay after a click, so quick double taps cannot start and stop
         * playback at once.
         */
        private var enabled = true

        override fun onClick(view: View) {
            // A holder without an adapter position cannot be looked up in adapter.items, so such
            // clicks are dropped.
            if (enabled && holder.adapterPosition != RecyclerView.NO_POSITION) {
                enabled = false

                val curPlayingAudioAdapterPosition = delegate.currentPlayingPosition
                // Cleared first so the old row rebinds as stopped; only the play branch sets it
                // again.
                delegate.currentPlayingPosition = -1
                val greeting = delegate.adapter.items[holder.adapterPosition] as Greeting
                Log.d(TAG, "play/Stop onClick:: position = " + holder.adapterPosition)
                // The ToggleButton has already flipped its checked state when onClick runs, so
                // checked means the user asked to play.
                if (holder.playStopButton.isChecked) {
                    if (delegate.audioPlayHelper!!.isRunning) { // если клик по плей при другом вопроизведении
                        Log.v(TAG, "click play sound when other sound playing")
                        // The old row is rebound so its toggle and seek bar reset before the
                        // helper switches to the new sound.
                        delegate.adapter.notifyItemChanged(curPlayingAudioAdapterPosition, greeting)
                        delegate.audioPlayHelper!!.stop()
                    }

                    delegate.currentPlayingPosition = holder.adapterPosition
                    Log.d(TAG, "click play sound = " + greeting.sound!!.original)

                    delegate.audioPlayHelper!!.play(greeting.sound!!.original)
                    delegate.adapter.notifyItemChanged(delegate.currentPlayingPosition, greeting)
                } else {
                    delegate.audioPlayHelper!!.stop()
                    Log.v(TAG, "click stop")
                    delegate.adapter.notifyItemChanged(curPlayingAudioAdapterPosition, greeting)
                }

                // Clicks come back on only after the delay.
                view.postDelayed({ enabled = true }, delay)
            }
        }
    }

    /**
     * Stops and frees the player; the next onBindViewHolder creates a new helper.
     */
    fun release() {
        Log.i(TAG, "release $this")
        currentPlayingPosition = -1
        audioPlayHelper?.release()
        audioPlayHelper = null
    }

    override fun onError(errorWhat: Int, errorExtra: Int) {
        context.showToast(R.string.audio_play_error)
    }

    override fun onCompletion() {
        Log.d(TAG, "onCompletion:: curPlayingAudioAdapterPosition = $currentPlayingPosition")
        val pos = currentPlayingPosition
        // Reset before notifying so the finished row rebinds with its toggle off and progress 0.
        currentPlayingPosition = -1
        if (pos != -1) {
            adapter.notifyItemChanged(pos, adapter.items[pos] as Greeting)
        }
    }

    override fun onTick(progress: Int) {
        Log.d(TAG, "onTimeChangedEvent:: curPlayingAudioAdapterPosition = " + currentPlayingPosition + "  progress = " + progress)
        // Each tick rebinds the playing row, which refreshes its seek bar and elapsed time from
        // the helper's count.
        if (currentPlayingPosition != -1) {
            adapter.notifyItemChanged(currentPlayingPosition, adapter.items[currentPlayingPosition] as Greeting)
        }

    }
}
