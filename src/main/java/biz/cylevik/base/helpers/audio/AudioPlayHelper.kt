/*
 * Plays one audio URL at a time through a single MediaPlayer while driving the inherited
 * CountdownTicker, so the tick count and the playback position move together. play() loads a
 * source only when the URL changed or the player is idle or failed, then prepares asynchronously.
 * The prepared listener starts playback and the ticker. A setCount() that arrives before playback
 * starts is held in pendingSeek and replayed as a seek once started. Completion and release both
 * halt the ticker, and release() frees the player.
 */
package biz.cylevik.base.helpers.audio

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import unnamed.CountdownTicker

class AudioPlayHelper(private val context: Context, val callback: PlaybackListener, listener: CountdownTicker.TickListener) : CountdownTicker(listener) {
    private val mediaPlayer: MediaPlayer
    /**
     * Compared in play() to decide whether the player must be reset; release() clears it, so the
     * next play() takes the reload branch.
     */
    private var curPlayingUrl: String? = null
    // a seek was requested before playback started; applied once the player is started
    private var pendingSeek: Boolean = false

    /**
     * Mirrors the player lifecycle as seen through the listeners below; play(), stop() and
     * setCount() branch on it.
     */
    private var state: State = State.IDLE

    init {
        Log.i(TAG, "init::")
        mediaPlayer = MediaPlayer()
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnPreparedListener {
            Log.d(TAG, "onPrepared")
            running = true
            state = State.PREPARED
            startPlayer()
        }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            Log.d(TAG, "error: what = $what  extra = $extra")
            state = State.ERROR
            callback.onError(what, extra)
            // Returning false tells MediaPlayer the error was not handled, so it also calls the
            // completion listener, which is why that listener keeps ERROR instead of overwriting
            // it with COMPLETED.
            false
        }
        mediaPlayer.setOnCompletionListener {
            Log.d(TAG, "onCompletion")
            if (state != State.ERROR) state = State.COMPLETED
            callback.onCompletion()
            // After an error, stop() skips the player calls and only halts the ticker.
            stop()
        }
    }

    private fun startPlayer() {
        mediaPlayer.start()
        state = State.STARTED
        // Starts the inherited ticker once audio is actually playing.
        start()
        if (pendingSeek) {
            val progress = count
            Log.i(TAG, "start not from 0 time:: curProgress = $progress")
            // Now that state is STARTED, re-applying the stored count becomes a real seek;
            // pendingSeek is cleared afterwards because setCount no longer sets it in this state.
            setCount(progress)
            pendingSeek = false
        }
    }

    fun play(url: String) {
        Log.d(TAG, "play:: url = $url  curPlayingUrl = $curPlayingUrl  curState = $state")

        // The first call always takes this branch because state starts as IDLE; replaying the same
        // URL after stop() skips it and re-prepares the source already set.
        if (url != curPlayingUrl || state == State.ERROR || state == State.IDLE) {
            curPlayingUrl = url
            mediaPlayer.reset()
            state = State.IDLE
            mediaPlayer.setDataSource(url)
            state = State.INITIALIZED
        }

        mediaPlayer.prepareAsync()
    }


    fun stop() {
        Log.d(TAG, "stop")
        if (state != State.ERROR) {
            mediaPlayer.seekTo(0)
            mediaPlayer.stop()
            state = State.STOPPED
        }
        running = false
        stopTicking()
    }


    override fun setCount(progress: Int) {
        super.setCount(progress)
        if (state == State.STARTED) {
            // Progress is a tick count, so progress 30 seeks to 30 × INTERVAL ms; the product is
            // computed in Long and narrowed to Int for seekTo.
            val seekTo = CountdownTicker.INTERVAL.toLong() * progress.toLong()
            Log.d(TAG, "seekTo:: progress = $progress  seekTo = ${seekTo.toInt()}")
            mediaPlayer.seekTo(seekTo.toInt())
        } else {
            // Not started yet: super has already stored the count, and startPlayer() replays it as
            // a seek.
            pendingSeek = true
        }
    }

    fun release() {
        running = false
        stopTicking()
        Log.d(TAG, "release")
        mediaPlayer.release()
        state = State.END
        curPlayingUrl = null
    }


    enum class State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PAUSED, COMPLETED, ERROR, END
    }


    interface PlaybackListener {
        fun onError(what: Int, extra: Int)

        fun onCompletion()
    }

    companion object {

        private val TAG = AudioPlayHelper::class.java.simpleName
    }


}
