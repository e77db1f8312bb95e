/*
 * Lets the user pick an avatar photo and a display name during onboarding. Tapping the avatar
 * frame asks for storage permissions and opens Matisse for one image. onActivityResult stores the
 * chosen path and Uri, shows a loading dialog, copies the image to a file on newer Android
 * versions, then hands it to compressImage. Luban compression feeds uploadIcon, which uploads
 * through UploadManager and loads the result into the round avatar view. The single loadingDialog
 * is shared by every step and is dismissed on any failure or on upload success; UploadManager is
 * prepared for each upload and released in onDestroy.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.dayi.aliyunuploadsdk.UploadManager
import com.dayi.aliyunuploadsdk.UploadPathUtils
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.DialogHelper
import com.example.config.ImageLoader
import com.example.config.Logger
import com.example.config.PhotoStorage
import com.example.config.setSingleClickListener
import com.example.config.SpUtils
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.UriUtils
import com.example.config.config.AppConfigKeys
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R

import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class GuideSixActivity : GuideAbstractActivity() {
    /**
     * Request code passed to Matisse.forResult; onActivityResult ignores results that carry any
     * other code.
     */
    private val requestCode: Int = 188
    /**
     * Created lazily by showLoading and reused afterwards, so only the message from the first call
     * is ever shown.
     */
    private var loadingDialog: Dialog? = null

    override fun initOptions() {

    }

    override fun enableContinue() {
    }

    override fun getLayoutId(): Int {
        return com.umeet.social.live.chat.R.layout.activity_guide_six
    }

    override fun getPageUrl(): String {
        return "Boot_page_7"
    }

    fun getRequestCode(): Int {
        return requestCode
    }

    /**
     * Handles only a successful Matisse pick made with requestCode 188. Only the first selected
     * Uri is used, which matches the picker's maxSelectable(1).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            val m = Matisse.obtainResult(data)
            val d = m[0].toString()
            // Kept in a var because on newer Android versions it is replaced by the path of a
            // copied file before compression.
            var path = UriUtils.getPath(this,m[0])
            // Both the file path and the Uri string are persisted before compression and upload
            // start, so they stay stored even if a later step fails.
            SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.getIconPathKey(), path)
            SpUtils.getInstances()
                .putString2(AppConfigKeys.ApiConfig.getIconUriKey(), d)
            val jo = JSONObject()
            try {
                jo.put(
                    LogKeys.clickElement,
                    "BUTTON"
                )
                jo.put(
                    LogKeys.clickName,
                    "lets_start"
                )
                jo.put(
                    LogKeys.clickAction,
                    "choose_pic_success"
                )
                jo.put("page_url", getPageUrl())
                EventLogger.instance.trackClick(jo)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The dialog stays up until compressImage or uploadIcon dismisses it.
            showLoading("")

            // On API levels above 28 (Android 10 and later), the Uri is copied into a file on a
            // ThreadUtils worker, and compressImage runs on that same thread. If the copy throws,
            // the error is reported to MobclickAgent and the path from UriUtils is used instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                ThreadUtils.execute(Runnable {

                    try {
                        path = PhotoStorage.copyUriToFile(this,m[0])
                    } catch (e: Exception) {
                        MobclickAgent.reportError(App2.AppContext.getContext(), e)
                    }
                    compressImage(path, d, requestCode)
                })
            } else {
                compressImage(path, d, requestCode)
            }
        }
    }

    /**
     * Compresses the image at path with Luban into the upload cache directory, then passes the
     * output to uploadIcon along with name and code. A missing source file ends the flow at once
     * with a toast and a dismissed dialog.
     */
    private fun compressImage(path: String, name: String, code: Int) {
        if (!File(path).exists()) {
            ToastUtil.showShort("File doesn't exit")
            dismissDialog()
            return
        }
        val targetDir = UploadPathUtils.getCacheDirPath(App2.AppContext.getContext()) + File.separator

        try {
            // In Luban, ignoreBy(100) leaves files of 100 KB or less uncompressed, and the rename
            // listener keeps the generated file name unchanged.
            Luban.with(this)
                .load(path)//待处理的
                .ignoreBy(100)
                .setTargetDir(targetDir) //设置存放目录
                .setRenameListener { filename: String? -> filename }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        ToastUtil.showIfDebug("start transcode")
                    }

                    // A null result file becomes an empty path, which is still handed to
                    // uploadIcon.
                    override fun onSuccess(file: File?) {
                        Logger.log("transcode2:", "" + file?.absolutePath)
                        uploadIcon(file?.path ?: "", name, code)
                    }

                    override fun onError(e: Throwable?) {
                        dismissDialog()
                        ToastUtil.showShort("transcode img failed")
                    }
                })
                .launch()

        } catch (ex: Throwable) {
            // Covers exceptions thrown while building or launching the Luban request, as opposed
            // to compression errors reported through onError.
            dismissDialog()
            ToastUtil.showShort("transcode img failed:" + ex.localizedMessage)

        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, so no dialog is shown on a dead
     * window.
     */
    fun showLoading(message: String) {
        if (this.isFinishing || this.isDestroyed) {
            return
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = DialogHelper.createLoadingDialog(this, message, false)
        }
        val dialog = this.loadingDialog
        dialog!!.show()
    }

    /**
     * Skipped when the activity is finishing or destroyed; a null dialog is ignored.
     */
    private fun dismissDialog() {
        if (this.isFinishing() || this.isDestroyed()) {
            return
        }
        this.loadingDialog?.dismiss()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (findViewById<FrameLayout>(R.id.user_icon_layout))?.setSingleClickListener {
            // Analytics event for the tap that starts picking a photo. A JSON error is only
            // printed and does not stop the picker from opening.
            val jo = JSONObject()
            try {
                jo.put(
                    LogKeys.clickElement,
                    "BUTTON"
                )
                jo.put(
                    LogKeys.clickName,
                    "lets_start"
                )
                jo.put(
                    LogKeys.clickAction,
                    "choose_pic"
                )
                jo.put("page_url", getPageUrl())
                EventLogger.instance.trackClick(jo)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // RxPermissions emits true only when both storage permissions are granted, and only
            // then does Matisse open; the picked image comes back through onActivityResult.
            RxPermissions(this).request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .subscribe({ aBoolean ->
                    if (aBoolean) {
                        Matisse.from(this)
                            .choose(MimeType.ofImage())
                            .countable(true)
                            .maxSelectable(1)
                            .restrictOrientation(-1)
                            .thumbnailScale(0.85f)
                            .imageEngine(com.zhihu.matisse.engine.impl.GlideEngine())
                            .forResult(requestCode)
                    } else {
                        ToastUtil.showShort("We need Storage permission")
                    }

                })
        }
        val tvContinue = findViewById<TextView?>(R.id.tv_continue)
        tvContinue?.let {
            it?.setSingleClickListener {
                // The name is saved before leaving, so GuideSevenActivity and later screens can
                // read it from CommonConfig or SpUtils.
                persistUserName()

                val intent = Intent(this, GuideSevenActivity::class.java)
                startActivity(intent)
                val jo = JSONObject()
                try {
                    jo.put(
                        LogKeys.clickElement,
                        "BUTTON"
                    )
                    jo.put(
                        LogKeys.clickName,
                        "lets_start"
                    )
                    jo.put(
                        LogKeys.clickAction,
                        "REDIRECT"
                    )
                    jo.put("page_url", getPageUrl())
                    EventLogger.instance.trackClick(jo)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val back = findViewById<ImageView?>(R.id.back_iv)
        back?.let {
            it?.setSingleClickListener { finish() }
        }

        val nameEt=findViewById<EditText>(R.id.user_name)
        nameEt?.apply {
            // Prefills a guest name from the first six device-id characters in upper case; for
            // example, an id starting with a1b2c3 gives Guest_A1B2C3. An id shorter than six
            // characters makes substring throw.
            setText("Guest_"+DeviceId.deviceId.substring(0,6).uppercase())
        }

        val etName=findViewById<EditText>(R.id.user_name)
        etName?.apply {
            // Focuses the name field and puts the cursor after the prefilled text, so typing
            // appends to it.
            requestFocus()
            setSelection(findViewById<EditText>(R.id.user_name).text.length)

        }

    }


    /**
     * Saves the current name field text to CommonConfig.guestName and to SpUtils. A missing field
     * or null text is stored as an empty string.
     */
    private fun persistUserName() {
        val nameEt = findViewById<EditText>(R.id.user_name)
        val userNameEt = nameEt?.getText()?.toString()

        CommonConfig.getInstance().guestName = userNameEt ?: ""
        SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.getUserNameKey(), userNameEt ?: "")
    }


    /**
     * Uploads the compressed file through UploadManager, preparing it first; name and code are not
     * used here. On success, the dialog and avatar view are updated inside a Runnable sent through
     * ThreadUtils.post. On failure, the callback dismisses the dialog and shows a toast directly.
     */
    private fun uploadIcon(path: String, name: String, code: Int) {
        UploadManager.getInstance().prepare()
        UploadManager.getInstance().upload("", path, object : UploadManager.UploadCallback {
            override fun onProgress(current: Long, total: Long) {
            }

            override fun onSuccess(filename: String?) {
                ThreadUtils.post(Runnable {
                    dismissDialog()

                    filename?.let {
                        CommonConfig.getInstance().countryCode = filename ?: ""

                        // Loads the returned filename into user_icon as a circle-cropped image
                        // with a cross-fade; nothing is loaded when the filename is null.
                        ImageLoader.with(App.instance).load(it)
                            .transform(CircleCrop())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(
                                this@GuideSixActivity.findViewById<AppCompatImageView>(
                                    R.id.user_icon
                                )
                            )
                    }
                })
                Logger.log("upload", "onUploadVideoSucceed" + filename)
            }

            override fun onFailure(message: String?) {
                dismissDialog()
                ToastUtil.showShort("set icon failed $message")
            }
        })
    }

    /**
     * Pairs with the prepare call in uploadIcon by releasing UploadManager when the screen goes
     * away.
     */
    override fun onDestroy() {
        super.onDestroy()
        UploadManager.getInstance().release()
    }
}
