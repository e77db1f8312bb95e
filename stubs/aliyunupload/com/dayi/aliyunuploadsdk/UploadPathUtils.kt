// Stands in for the Aliyun upload SDK's path helper (com.dayi.aliyunuploadsdk.UploadPathUtils): the
// directory files are prepared in before they are uploaded.
package com.dayi.aliyunuploadsdk

import android.content.Context
import java.io.File

object UploadPathUtils {
    /** `<cache dir>/upload`, made when missing; no trailing separator. */
    @JvmStatic
    fun getCacheDirPath(context: Context): String {
        val dir = File(context.cacheDir, "upload")
        dir.mkdirs()
        return dir.absolutePath
    }
}
