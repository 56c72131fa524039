/*
 * Records microphone audio as AAC in an MPEG-4 container, while the CountdownTicker parent drives
 * ticks to the listener. start must come before stop, and both stop and release clear the running
 * flag and stop the ticks before touching the recorder. stop ends the recording before releasing
 * it, while release frees the recorder without calling stop.
 */
package unnamed

import android.content.Context
import android.media.MediaRecorder
import java.io.File

/**
 * Records from the microphone into one file in the cache directory, counting ticks while it runs.
 * Each start records over the previous file.
 */
class AudioRecorder(private val context: Context, listener: CountdownTicker.TickListener) : CountdownTicker(listener) {

    /**
     * Null whenever no recording is active, so a stop or release with nothing to stop does nothing
     * beyond clearing the ticks.
     */
    private var mediaRecorder: MediaRecorder? = null

    fun getOutputPath(): String = File(context.cacheDir, "greeting_audio.m4a").absolutePath

    override fun start() {
        val recorder = MediaRecorder()
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setOutputFile(getOutputPath())
        // prepare must follow the source, format, encoder and file settings. If prepare or start
        // throws, mediaRecorder and running keep their old values and no ticks start.
        recorder.prepare()
        recorder.start()
        mediaRecorder = recorder
        running = true
        // Ticking begins only once the recorder has actually started.
        super.start()
    }

    fun stop() {
        running = false
        stopTicking()
        mediaRecorder?.let {
            try {
                it.stop()
            } catch (e: RuntimeException) {
                // Stopping before any audio was captured leaves no valid output.
            } finally {
                it.release()
            }
        }
        mediaRecorder = null
    }

    fun release() {
        running = false
        stopTicking()
        mediaRecorder?.release()
        mediaRecorder = null
    }
}
