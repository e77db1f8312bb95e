/*
 * Records a short audio-and-video clip from the camera preview through the Zego engine and returns
 * its file path to the caller as the result. The control button toggles between startRecording and
 * stopRecording. A CountDownTimer also ends the clip after durationLimit seconds. Once a clip
 * stops, the ok and cancel buttons replace the control: ok returns filePath with RESULT_OK, and
 * cancel brings the control back for another take. Preview starts in onCreate and onResume and
 * stops in onPause, and onDestroy stops any recording still running.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.config.Logger
import com.example.config.DirectoryUtils
import com.example.config.ZegoEngineHolder
import com.example.config.base.BaseActivity
import com.example.config.setSingleClickListener
import im.zego.zegoexpress.constants.ZegoDataRecordType
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoDataRecordConfig
import lover.heart.date.sweet.sweetdate.R

class VideoRecordActivity : BaseActivity() {

    /**
     * Set by startRecording to the mp4 path being recorded. It stays null until the first
     * recording, and ok_iv returns it as the result Uri.
     */
    var filePath: String? = null
        private set

    var isRecording: Boolean = false
        private set

    /**
     * Maximum clip length in seconds. onCreate overwrites it from the caller's
     * MediaStore.EXTRA_DURATION_LIMIT extra, or with 10 when that extra is absent.
     */
    var durationLimit: Int = 12
        private set

    /**
     * Counts the timer's ticks and is reset to 0 each time startTimer runs.
     */
    var elapsedSeconds: Int = 0

    private var countDownTimer: CountDownTimer? = null

    private var previewCanvas: ZegoCanvas? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.umeet.social.live.chat.R.layout.activity_video_record)
        durationLimit = intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
        startPreview()

        (findViewById<ImageView>(R.id.control_iv))?.setSingleClickListener {
            if (isRecording) {
                stopRecording()
            } else {
                startRecording()
            }
        }

        (findViewById<ImageView>(R.id.ok_iv))?.setSingleClickListener {
            val intent = Intent()
            intent.data = Uri.parse(filePath)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        (findViewById<ImageView>(R.id.cancel_iv))?.setSingleClickListener {
            // Undoes the button swap made by stopRecording so the user can record again; the
            // previous filePath is kept until the next startRecording replaces it.
            findViewById<ImageView>(R.id.ok_iv).visibility = View.GONE
            findViewById<ImageView>(R.id.cancel_iv).visibility = View.GONE
            findViewById<ImageView>(R.id.control_iv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tip_tv).visibility = View.VISIBLE
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
        // Only an unfinished recording is stopped here, because stopRecording has already stopped
        // capture and publishing for a finished one.
        if (isRecording) {
            isRecording = false
            ZegoEngineHolder.getEngineOrInit()?.stopRecordingCapturedData(ZegoPublishChannel.MAIN)
            ZegoEngineHolder.getEngineOrInit()?.stopPublishingStream()
        }
    }

    override fun onPause() {
        super.onPause()
        stopPreview()
    }

    override fun onResume() {
        super.onResume()
        startPreview()
    }

    fun startTimer() {
        // The timer is built once and then reused, so durationLimit is read only on the first
        // call, while elapsedSeconds is reset before every start. With durationLimit 10, the ticks
        // show 00:10, 00:09 and so on, and onFinish stops the recording after about 10 seconds.
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(1000 * durationLimit.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.duration_tv).text =
                        String.format("00:%02d", (durationLimit - elapsedSeconds))
                    elapsedSeconds++
                }

                override fun onFinish() {
                    stopRecording()
                }
            }
        }
        elapsedSeconds = 0
        countDownTimer?.start()
    }

    fun cancelTimer() {
        countDownTimer?.cancel()
    }

    fun startPreview() {
        // If the layout has no camera view, preview is skipped.
        if (findViewById<SurfaceView>(R.id.chat_camera) == null) return
        findViewById<SurfaceView>(R.id.chat_camera).visibility = View.VISIBLE
        // One canvas is kept for the activity's whole life, so every resume reuses the same view
        // binding.
        if (previewCanvas == null) {
            previewCanvas = ZegoCanvas(findViewById<SurfaceView>(R.id.chat_camera))
            previewCanvas!!.viewMode = ZegoViewMode.ASPECT_FILL
        }

        ZegoEngineHolder.startPreview(previewCanvas)
    }

    fun stopPreview() {
        if (findViewById<SurfaceView>(R.id.chat_camera) == null) return
        findViewById<SurfaceView>(R.id.chat_camera).visibility = View.GONE
        ZegoEngineHolder.togglePreviewCountdown(true)
    }

    fun startRecording() {
        isRecording = true
        findViewById<ImageView>(R.id.control_iv).setImageResource(com.umeet.social.live.chat.R.drawable.video_stop)
        findViewById<LinearLayout>(R.id.duration_ll).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tip_tv).visibility = View.GONE
        findViewById<TextView>(R.id.duration_tv).text = durationLimit.toString()
        val config = ZegoDataRecordConfig()
        // The file name is the current time in milliseconds followed by _transcode.mp4, placed in
        // the VIDEO directory from DirectoryUtils.
        val mp4Name = "${System.currentTimeMillis()}_transcode.mp4"
        val exposeDir = getExternalFilesDir(null) ?: cacheDir
        this.filePath = DirectoryUtils.getDirectory("VIDEO") + mp4Name
        config.filePath = this.filePath
        Logger.log(TAG, "filePath:${config.filePath}")
        config.recordType = ZegoDataRecordType.AUDIO_AND_VIDEO

        // Publishing starts with an empty stream ID before capture recording on the main channel;
        // stopRecording and onDestroy stop the two in reverse order.
        ZegoEngineHolder.getEngineOrInit()?.startPublishingStream("")
        ZegoEngineHolder.getEngineOrInit()?.startRecordingCapturedData(config, ZegoPublishChannel.MAIN)
        startTimer()
    }


    fun stopRecording() {
        isRecording = false
        findViewById<ImageView>(R.id.control_iv).setImageResource(com.umeet.social.live.chat.R.drawable.video_start)
        findViewById<LinearLayout>(R.id.duration_ll).visibility = View.GONE
        // Cancelling here keeps any pending tick from updating the display after a manual stop.
        cancelTimer()

        findViewById<ImageView>(R.id.ok_iv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.cancel_iv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.control_iv).visibility = View.GONE

        ZegoEngineHolder.getEngineOrInit()?.stopRecordingCapturedData(ZegoPublishChannel.MAIN)
        ZegoEngineHolder.getEngineOrInit()?.stopPublishingStream()

    }

    companion object {
        private const val TAG: String = "VideoRecordActivity"
    }
}
