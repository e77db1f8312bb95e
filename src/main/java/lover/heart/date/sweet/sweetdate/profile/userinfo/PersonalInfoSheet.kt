/*
 * Bottom-sheet dialog that lets the user pick an avatar image and edit a nickname, then sends both
 * to the profile API. A pick goes through a storage-permission request and Matisse, then comes
 * back to onActivityResult. That method resolves the chosen Uri to a file, compresses it with
 * Luban and uploads the result with UploadManager. The returned URL lands in avatarUrl and the
 * avatar view is redrawn. The nickname field writes each edit straight into nickname, so saving
 * always submits the current text. One lazily built loadingDialog is shown at the start of a pick
 * or save and closed by the upload, compression and save callbacks, but only while the hosting
 * activity is alive.
 */
package lover.heart.date.sweet.sweetdate.profile.userinfo

import android.Manifest
import android.app.Dialog
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dayi.aliyunuploadsdk.UploadPathUtils
import com.dayi.aliyunuploadsdk.UploadManager
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.DialogHelper
import com.example.config.GuestAccountChecker
import com.example.config.ImageLoader
import com.example.config.Logger
import com.example.config.PhotoStorage
import com.example.config.UriUtils
import com.example.config.setSingleClickListener
import com.example.config.SpUtils
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.config.AppConfigKeys
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.CommonResponse
import com.example.config.ApiService
import com.example.config.view.RoundImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale
import lover.heart.date.sweet.sweetdate.R
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class PersonalInfoSheet : BaseBottomSheetDialog() {
    /**
     * Both fields start from the stored config values. Edits and uploads overwrite them, and only
     * a successful save writes them back into CommonConfig.
     */
    var nickname: String = CommonConfig.instance.guestName
    var avatarUrl: String = CommonConfig.instance.countryCode

    /**
     * Built from the first six characters of the device id in upper case, so the device id must be
     * at least six characters long. initView compares nickname with it to tell whether a real name
     * has been set.
     */
    private val defaultNickname = "Guest_${(DeviceId.deviceId).substring(0, 6).uppercase(Locale.getDefault())}"

    /**
     * Created on the first showLoading call and reused by every later one.
     */
    private var loadingDialog: Dialog? = null

    override fun getLayoutId(): Int {
        return com.umeet.social.live.chat.R.layout.bottom_sheet_set_user_info_layout

    }

    /**
     * Matisse is launched with this code; onActivityResult accepts results carrying either this
     * code or videoRequestCode.
     */
    var imageRequestCode = 232
        private set
    private val videoRequestCode = 2322

    /**
     * The title comes from two checks: whether nickname still equals the default, and whether
     * avatarUrl is blank. For example, a default name with a non-blank URL gives "Set your
     * nickname now". When both are already set, no branch matches and the layout's own title
     * stays.
     */
    override fun initView() {
        if (defaultNickname == nickname && avatarUrl.isBlank()) {
            val title = view?.findViewById<TextView>(R.id.title)
            title?.text = "Set your avatar and nickname"
        }

        if (defaultNickname == nickname && avatarUrl.isNotBlank()) {
            val title = view?.findViewById<TextView>(R.id.title)
            title?.text = "Set your nickname now"
        }

        if (defaultNickname != nickname && avatarUrl.isBlank()) {
            val title = view?.findViewById<TextView>(R.id.title)
            title?.text = "Set your avatar now"
        }


        // Stores the current time each time the view is set up. The timestamp therefore marks when
        // this sheet was shown, not when a save happened.
        SpUtils.getInstances()
            .putLong2(AppConfigKeys.ApiConfig.getLastUpdateAvatar(), System.currentTimeMillis())

        val et_nickname = view?.findViewById<EditText>(R.id.et_nickname)
        et_nickname?.setText(nickname)

        // Shows whatever avatarUrl holds now, before any new pick.
        updateAvatar()

        val iv_close = view?.findViewById<ImageView>(R.id.iv_close)
        if (iv_close != null) {
            iv_close?.setSingleClickListener {
                dismiss()
            }
        }
        val layout = view?.findViewById<ConstraintLayout>(R.id.avatar_layout)
        if (layout != null) {
            layout?.setSingleClickListener {
                // Asks only for read access here. openGallery then asks for read and write, and
                // the picker opens only if both are granted.
                RxPermissions(activity!!)
                    .request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                    )
                    .subscribe { granted ->
                        if (granted!!) {
                           openGallery()
                        } else {
                            ToastUtil.showShort("We need storage permission～")
                        }
                    }
            }
        }

        val tv_nick_name = view?.findViewById<EditText>(R.id.et_nickname)
        // Keeps nickname in step with every edit, so submitProfile never has to read the view.
        tv_nick_name?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                nickname = s.toString()
            }
        })
        val save = view?.findViewById<TextView>(R.id.save)
        if (save != null) {
            save?.setSingleClickListener {
                submitProfile()
            }
        }
    }

    /**
     * Shows the loader, then sends avatarUrl, nickname and a fixed gender of "male". finalIcon
     * captures avatarUrl at send time, so the config receives the URL that was actually sent even
     * if another upload changes avatarUrl first. Success and error both close the loader and the
     * sheet; only the error path shows a toast.
     */
    private fun submitProfile() {
        GuestAccountChecker.shouldCreateGuest()
        showLoading("")
        val finalIcon = avatarUrl
        SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.getLastAvatarUrl(), avatarUrl)
        SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.getLastNickname(), nickname)

        // The preferences are updated before the request is sent, so they keep the new values
        // even if the request fails. The local config is updated only once the request succeeds.


        ApiService.getApi().setProfile(
            avatarUrl ?: "",
            nickname,
            "male",
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CommonResponse> {
                // This is the only path that copies the values into CommonConfig. dismiss is
                // wrapped so that an exception from closing the sheet cannot escape the callback.
                override fun accept(commonResponse: CommonResponse) {
                    CommonConfig.instance.guestName = nickname
                    CommonConfig.instance.countryCode = finalIcon
                    dismissLoadingIfAlive()
                    try {
                        dismiss()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    dismissLoadingIfAlive()
                    ToastUtil.showShort("Save failed, please try again")
                    try {
                        dismiss()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })

    }

    /**
     * Does nothing when the context is not an Activity, or when that activity is finishing or
     * destroyed. Dismissing a dialog whose window is gone can throw.
     */
    private fun dismissLoadingIfAlive() {
        val activity = context as? Activity
        if (activity == null
            || activity.isFinishing
            || activity.isDestroyed
        ) {
            return
        }
        loadingDialog?.dismiss()
    }

    /**
     * Runs Luban on the picked file and writes the output to the upload cache directory. Files
     * under 100 KB, and paths that IconFilter rejects, are handed on as they are. The resulting
     * file's path goes to uploadVideo together with the same authPath and requestCode. A missing
     * file ends with a toast and closes the loader.
     */
    private fun compressVideo(videoPath: String, authPath: String?, requestCode: Int) {
        if (File(videoPath).exists() == false) {
            ToastUtil.showShort("File doesn't exit")
            dismissLoadingIfAlive()
            return
        }
        val targetPath = UploadPathUtils.getCacheDirPath(App2.AppContext.getContext()) + File.separator
        // Catches errors raised while the request is built or launched; errors during compression
        // arrive in onError instead.
        try {
            Luban.with(context)
                .load(videoPath)
                .ignoreBy(100)
                .setTargetDir(targetPath)
                .filter(IconFilter.instance)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        ToastUtil.showIfDebug("start transcode")
                    }

                    override fun onSuccess(file: File?) {
                        Logger.log("transcode2:", "" + file?.absolutePath)
                        // An empty path is passed on when Luban reports a null file.
                        uploadVideo(file?.path ?: "", authPath, requestCode)
                    }

                    override fun onError(e: Throwable?) {
                        dismissLoadingIfAlive()
                        ToastUtil.showShort("transcode img failed")
                    }
                }).launch()
        } catch (e: Throwable) {
            ToastUtil.showShort("transcode img failed:" + e.localizedMessage)
        }
    }

    /**
     * prepare is called before every upload, while release is called only in onDestroy. On
     * success, the loader close and the avatar redraw are posted through ThreadUtils.post rather
     * than run inside the upload callback; the failure path calls its steps directly.
     */
    private fun uploadVideo(videoPath: String, videoUrl: String?, requestCode: Int) {
        UploadManager.getInstance().prepare()
        UploadManager.getInstance().upload("", videoPath, object : UploadManager.UploadCallback {
            override fun onFailure(e: String?) {
                dismissLoadingIfAlive()
                ToastUtil.showShort("set icon failed " + e)
            }

            override fun onProgress(uploadedSize: Long, totalSize: Long) {

            }

            override fun onSuccess(url: String?) {
                // A null URL becomes an empty string, which initView treats as no avatar.
                avatarUrl = url ?: ""
                ThreadUtils.post {
                    dismissLoadingIfAlive()
                    updateAvatar()
                }

                Logger.log("upload", "onUploadVideoSucceed" + url)
            }
        })
    }

    /**
     * Returns early when the sheet has no context. Once both permissions are granted, it opens
     * Matisse for a single image with a Glide thumbnail engine at 0.85 scale. The result comes
     * back to this fragment's onActivityResult under imageRequestCode.
     */
    fun openGallery() {
        if (context == null) return
        RxPermissions(this).request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        )
            .subscribe { granted ->
                if (granted) {
                    Matisse.from(this@PersonalInfoSheet)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(-1)
                        .thumbnailScale(0.85f)
                        .imageEngine(com.zhihu.matisse.engine.impl.GlideEngine())
                        .forResult(imageRequestCode)
                } else {
                    ToastUtil.showShort(
                        "We need Storage permission"
                    )
                }
            }
    }

    /**
     * Casts context to Activity without a check, so the sheet must be attached to an activity. The
     * message is used only on the first call, because the dialog is built once and then reused.
     */
    fun showLoading(message: String) {
        var activity = context as Activity
        if (activity.isFinishing || activity.isDestroyed) return
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(context!!, message, false)
        }
        loadingDialog!!.show()
    }

    /**
     * A load that fails shows default_icon_round both as the placeholder and as the error image.
     */
    fun updateAvatar() {
        Logger.log("PersonalInfoBottom", "updateIcon: $avatarUrl")


        val iv_avatar = view?.findViewById<RoundImageView>(R.id.avatar)
        if (avatarUrl != null) {
            if (iv_avatar != null) {
                ImageLoader.with(App2.AppContext.getContext())
                    .load(avatarUrl)
                    .placeholder(com.umeet.social.live.chat.R.drawable.default_icon_round)
                    .error(com.umeet.social.live.chat.R.drawable.default_icon_round)
                    .into(iv_avatar)
            }
        }
    }

    /**
     * Handles only RESULT_OK with data. On API levels above 28 it copies the Uri into a file
     * inside ThreadUtils.execute and compresses that file. On older levels it compresses the path
     * from UriUtils directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val mSelected = Matisse.obtainResult(data)
            if (requestCode == imageRequestCode || requestCode == videoRequestCode) {
                // maxSelectable(1) means the picker returns a single Uri, which is read from index
                // 0.
                val url = mSelected[0]
                val videoPath = UriUtils.getPath(requireContext(), url)
                showLoading("")
                if (Build.VERSION.SDK_INT > 28) {
                    ThreadUtils.execute {
                        var videoPath1 = videoPath
                        context?.let {
                            try {
                                videoPath1 = PhotoStorage.copyUriToFile(it, url)
                            } catch (ex: Exception) {
                                // If the copy fails, the error is reported to analytics and the
                                // path from UriUtils is kept.
                                MobclickAgent.reportError(App2.AppContext.getContext(), ex)
                            }
                        }
                        // Needs a non-null path, either from the copy or from UriUtils.
                        compressVideo(videoPath1!!, url?.toString() ?: "", requestCode)
                    }
                } else {
                    compressVideo(videoPath!!, url?.toString() ?: "", requestCode)
                }
            }
        }
    }

    override fun initArguments(bundle: Bundle?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Releases the UploadManager instance that uploadVideo prepares before each upload.
     */
    override fun onDestroy() {
        super.onDestroy()
        UploadManager.getInstance().release()
    }

    companion object {
        /**
         * Attaches an empty argument bundle; initArguments reads nothing from it.
         */
        fun newInstance(): PersonalInfoSheet {
            val fragment = PersonalInfoSheet()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

    }

}
