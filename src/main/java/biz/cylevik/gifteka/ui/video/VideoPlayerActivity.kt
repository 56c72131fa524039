/*
 * Full-screen video player that takes either a parcelled Video or a local file path from its
 * intent and starts playback from onCreate through startPlayback. Remote videos are played through
 * the local URL of an HttpProxyCacheServer, while a file path is handed to the VideoView
 * unchanged. The loading spinner stays visible until the VideoView reports the media prepared.
 * Cache progress and configuration changes are only logged.
 */
package biz.cylevik.gifteka.ui.video

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.VideoView
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.content.Video
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.danikula.videocache.CacheListener
import com.danikula.videocache.HttpProxyCacheServer
import com.gifteka.R
import java.io.File

class VideoPlayerActivity : BaseActivity(),
        CacheListener,
        MediaPlayer.OnPreparedListener {

    companion object {
        private val tag = "TAG_" + VideoPlayerActivity::class.java.simpleName

        /**
         * The extra key must match the one the video property reads back.
         */
        fun createIntent(context: Context, video: Video): Intent {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra("EXTRA_VIDEO", video)
            return intent
        }

        fun createIntentForFile(context: Context, videoFilePath: String): Intent {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra("EXTRA_VIDEO_FILE_PATH", videoFilePath)
            return intent
        }
    }

    private val videoView: VideoView by lazy { findViewById<VideoView>(R.id.videoView) }
    private val progressBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.progressBar) }

    private val proxy: HttpProxyCacheServer by lazy {
        MainApp.getAppComponent(this)
    }

    private val mediaController: MediaController by lazy {
        MediaController(this)
    }

    /**
     * This is null when the activity was launched through createIntentForFile, and that null
     * selects the file branch in startPlayback.
     */
    private val video: Video? by lazy {
        intent.getParcelableExtra<Video>("EXTRA_VIDEO")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        title = ""

        // SRC_IN keeps the spinner's shape but paints it white.
        progressBar.indeterminateDrawable
                .setColorFilter(ContextCompat.getColor(this, android.R.color.white),
                        PorterDuff.Mode.SRC_IN)

        startPlayback()
    }

    private fun startPlayback() {
        // The listener is registered before the path is set, so it is in place before preparation
        // can finish.
        videoView.setOnPreparedListener(this)

        // Remote videos are streamed through the caching proxy, local files are played directly
        video?.let {
            val proxyUrl = proxy.getProxyUrl(it.bestVideoFormatPath)
            videoView.setVideoPath(proxyUrl)
        } ?: {
            val videoFilePath = intent.getStringExtra("EXTRA_VIDEO_FILE_PATH")
            videoView.setVideoPath(videoFilePath)
        }()

        videoView.setMediaController(mediaController)
        // VideoView keeps the start request and begins playback once the media is prepared, so
        // calling it right after setting the path is enough.
        videoView.start()
    }

    override fun onPrepared(player: MediaPlayer?) {
        // Hide the progress bar once the video is ready
        progressBar.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCacheAvailable(file: File?, url: String?, percentsAvailable: Int) {
        Log.d(tag, "percentsAvailable = $percentsAvailable")
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        Log.d(tag, "onConfigurationChanged")
    }
}
