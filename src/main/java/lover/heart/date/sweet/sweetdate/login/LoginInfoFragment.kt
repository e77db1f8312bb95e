/*
 * Collects a user's sex, nickname and avatar, then saves them to local preferences and the server
 * before closing the host activity. The fields sex, nickname and avatarUrl are shared state: the
 * sex picker, the text watcher, the upload callback and the save action each update them. Setting
 * an avatar runs as a chain: permission request, single-image Matisse picker, onActivityResult
 * turning the Uri into a file path, Luban compression into the upload cache directory,
 * UploadManager upload, and finally Glide showing the returned URL. One reusable loading dialog is
 * shown when the avatar flow and the save begin, and is dismissed when compression or upload fails
 * or once the new avatar is loaded.
 */
package lover.heart.date.sweet.sweetdate.login

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.dayi.aliyunuploadsdk.UploadPathUtils
import com.dayi.aliyunuploadsdk.UploadManager
import com.example.config.App2
import com.example.config.DialogHelper
import com.example.config.PhotoStorage
import com.example.config.Logger
import com.example.config.SpUtils
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.UriUtils
import com.example.config.base.fragment.BaseFragment
import com.example.config.config.AppConfigKeys
import com.example.config.model.CommonResponse
import com.example.config.ApiService
import com.example.config.setSingleClickListener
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
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class LoginInfoFragment : BaseFragment() {

    /**
     * Each profile field starts from the value stored in preferences when the fragment instance is
     * constructed; nickname falls back to "tony" when nothing is stored.
     */
    var sex: String? = SpUtils.getInstances().getString(AppConfigKeys.sexKey(), "")
    var avatarUrl: String? = SpUtils.getInstances().getString(AppConfigKeys.avatarKey(), "")
    var nickname: String? = SpUtils.getInstances().getString(AppConfigKeys.nicknameKey(), "tony")
    /**
     * Passed to Matisse forResult, then matched in onActivityResult and again in the upload
     * success callback.
     */
    val requestCode = 1000

    override fun getLayoutRes(): Int {
        return com.umeet.social.live.chat.R.layout.fragment_login_info_layout
    }

    /**
     * The add icon and the avatar image both start the same permission-then-picker flow; confirm
     * runs saveProfile.
     */
    override fun initViews() {
        view?.findViewById<TextView>(R.id.sex)?.let {
            it?.setSingleClickListener {
                showSexPicker()
            }
        }
        view?.findViewById<ImageView>(R.id.iv_add)?.let {
            it?.setSingleClickListener {
                checkStoragePermission()
            }
        }
        view?.findViewById<RoundImageView>(R.id.iv_avator)?.let {
            it?.setSingleClickListener {
                checkStoragePermission()
            }
        }


        view?.findViewById<TextView>(R.id.confirm)?.let {
            it?.setSingleClickListener {
                saveProfile()
            }
        }
        view?.findViewById<EditText>(R.id.et_nickname)?.setText("${nickname}")
        // Moves the cursor to the end of the prefilled text, so "tony" gives a selection index of
        // 4.
        if (nickname != null) {
            view?.findViewById<EditText>(R.id.et_nickname)?.setSelection(nickname!!.length)
        }
        // Only afterTextChanged acts: it copies the whole current text into nickname, so
        // saveProfile sends whatever is typed.
        view?.findViewById<EditText>(R.id.et_nickname)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                nickname = s.toString()
            }
        })
        view?.findViewById<TextView>(R.id.sex)?.text = sex
        loadAvatar()
    }

    /**
     * Built once on the first tap and reused later, which keeps the last wheel position between
     * openings.
     */
    private var optionsPicker: OptionsPickerView<String>? = null
    private var loadingDialog: Dialog? = null

    private fun showSexPicker() {
        if (optionsPicker == null) {
            val genderList = arrayListOf("Male", "Female", "Other")
            // The callback maps the first-column index into genderList, so index 1 stores "Female"
            // in sex and shows it on the sex label.
            val builder = OptionsPickerBuilder(context,
                    OnOptionsSelectListener { options1, option2, options3, v ->
                        sex = genderList[options1]
                        view?.findViewById<TextView>(R.id.sex)?.text = sex
                    }).build<String>()
            optionsPicker = builder
            val genderList1: MutableList<String> = genderList
            builder.setPicker(genderList1)
        }
        optionsPicker?.show()
    }

    private fun loadAvatar() {
        // Runs only when a non-empty URL exists and the view is still attached; the default
        // drawable serves as both placeholder and error image, and the add icon is hidden once an
        // avatar is set.
        if (avatarUrl!!.isNotEmpty() && view != null) {
            Glide.with(this).load(avatarUrl).placeholder(com.umeet.social.live.chat.R.drawable.icon_default_avator)
                    .error(com.umeet.social.live.chat.R.drawable.icon_default_avator)
                    .into(view?.findViewById<RoundImageView>(R.id.iv_avator)!!)
            view?.findViewById<ImageView>(R.id.iv_add)?.visibility = View.GONE
        }
    }

    private fun checkStoragePermission() {
        activity?.let {
            // Requests read access through an activity-scoped RxPermissions; on grant,
            // openImagePicker asks again for read and write together.
            RxPermissions(it).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(Consumer {
                if (it) {
                    openImagePicker()
                } else {
                    ToastUtil.showShort("We need storage permission～")

                }
            })
        }
    }

    private fun openImagePicker() {
        if (context == null) {
            return
        }

        // Fragment-scoped request, so Matisse delivers its result to this fragment's
        // onActivityResult under requestCode.
        RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(Consumer {
            if (it) {
                Matisse.from(this).choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(com.zhihu.matisse.engine.impl.GlideEngine())
                        .forResult(requestCode)
            } else {
                ToastUtil.showShort("We need Storage permission")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val result: List<Uri> = Matisse.obtainResult(data)
            if (requestCode == this.requestCode) {
                // Only the first Uri is used, which matches maxSelectable(1).
                val uri = result[0]
                // This path from UriUtils is kept unless, on SDK above 28, PhotoStorage copies the
                // Uri to a file; if the copy throws, the error goes to analytics and this path
                // stays.
                var path = UriUtils.getPath(requireContext(), uri)
                // The dialog opens before path resolution, and each failure branch further on
                // dismisses it.
                showLoading("")
                if (Build.VERSION.SDK_INT > 28) {
                    // From Android 10 on, the picked image is resolved to a file path off the main thread
                    ThreadUtils.execute {
                        context?.let {
                            try {
                                path = PhotoStorage.copyUriToFile(it, uri)
                            } catch (e: Exception) {
                                MobclickAgent.reportError(App2.AppContext.getContext(), e)
                            }
                        }
                        // Runs on the worker thread after the copy attempt, so compression starts
                        // off the main thread.
                        compressAndUpload(path, uri?.toString() ?: "", requestCode)
                    }
                } else {
                    compressAndUpload(path, uri?.toString() ?: "", requestCode)
                }
            }
        }
    }

    private fun compressAndUpload(path: String, imgPath: String, requestCode: Int) {
        // A missing file ends the flow early and closes the loading dialog.
        if (!File(path).exists()) {
            ToastUtil.showShort("File doesn't exit")
            dismissLoading()
            return
        }
        // Compressed output is written into the upload cache directory.
        val output = UploadPathUtils.getCacheDirPath(App2.AppContext.getContext()) + File.separator
        try {
            // With ignoreBy(100), Luban leaves files under 100 KB uncompressed.
            Luban.with(context)
                    .load(path)
                    .ignoreBy(100)
                    .setTargetDir(output)
                    .filter(object : CompressionPredicate {
                        // Empty paths and GIFs are not compressed
                        override fun apply(path: String?): Boolean {
                            return !(TextUtils.isEmpty(path) || path!!.lowercase(Locale.ROOT).endsWith(".gif"))
                        }
                    })
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                            ToastUtil.showIfDebug("start transcode");
                        }

                        // The resulting file goes to uploadIcon with the same request code, so the
                        // upload callback can check it.
                        override fun onSuccess(file: File?) {
                            Logger.log("transcode2:", file?.absolutePath + "")
                            uploadIcon(file?.path ?: "", imgPath, requestCode)
                        }

                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            ToastUtil.showShort("transcode img failed")
                            dismissLoading()
                        }

                    }).launch()
        } catch (e: Throwable) {
            // Failures thrown while setting up or launching compression end the flow here.
            ToastUtil.showShort("transcode img failed:${e.localizedMessage}")
            dismissLoading()
        }
    }

    private fun uploadIcon(path: String, imgPath: String, requestCode: Int) {
        // The shared upload manager is prepared before each upload and released in onDestroy.
        UploadManager.getInstance().prepare();
        // Success updates avatarUrl only for this fragment's request code, and the dialog and
        // image work are posted through ThreadUtils.post.
        UploadManager.getInstance().upload("", path, object : UploadManager.UploadCallback {
            override fun onSuccess(url: String?) {
                if (requestCode == this@LoginInfoFragment.requestCode) {
                    // A null URL becomes empty, which loadAvatar then skips, so the previous image
                    // stays.
                    avatarUrl = url ?: ""
                    ThreadUtils.post {
                        dismissLoading()
                        loadAvatar()
                    }
                }
                Logger.log("upload", "onUploadVideoSucceed" + url)
            }

            override fun onFailure(info: String?) {
                // Failure closes the dialog and leaves avatarUrl unchanged.
                dismissLoading()
                ToastUtil.showShort("set icon failed ${info}")
            }

            override fun onProgress(uploadBytes: Long, totalBytes: Long) {
            }
        });
    }

    /**
     * The dialog is created once and reused, so the text s only takes effect on the first call;
     * nothing is shown once the activity is finishing or destroyed.
     */
    fun showLoading(s: String) {
        activity?.let {
            if (!it.isFinishing && !it.isDestroyed) {
                if (loadingDialog == null) {
                    loadingDialog = DialogHelper.createLoadingDialog(it, s, false)
                }
                loadingDialog?.show()
            }
        }
    }

    /**
     * Dismisses only when the activity is alive and the dialog has been created.
     */
    private fun dismissLoading() {
        activity?.let {
            if (!it.isFinishing && !it.isDestroyed) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
            }
        }
    }

    /**
     * Preferences are written before the network call, so the local values are kept even if the
     * request fails.
     */
    private fun saveProfile() {
        showLoading("")
        SpUtils.getInstances().putString2(AppConfigKeys.avatarKey(), avatarUrl ?: "")
        SpUtils.getInstances().putString2(AppConfigKeys.nicknameKey(), nickname ?: "")
        SpUtils.getInstances().putString2(AppConfigKeys.sexKey(), sex ?: "")
        // sex is lowercased for the request, for example "Female" becomes "female", and a null sex
        // is sent as "male".
        ApiService.getApi().setProfile(avatarUrl ?: "", nickname!!, sex?.lowercase(Locale.getDefault()) ?: "male")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<CommonResponse> {
                    // On success the host activity closes without dismissing the dialog.
                    activity?.finish()
                }, Consumer<Throwable> {
                    it.printStackTrace()
                    // On failure the dialog closes and the user stays on this screen to retry.
                    dismissLoading()
                    ToastUtil.showShort("save profile failed")
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the upload manager that uploadIcon prepares before each upload.
        UploadManager.getInstance().release();
    }
}
