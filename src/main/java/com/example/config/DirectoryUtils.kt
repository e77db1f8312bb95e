/*
 * Resolves folder paths under one root path and creates the folders on disk. initRootPath must run
 * before getDirectory, because getDirectory builds every path from rootPath.
 */
package com.example.config

import android.content.Context
import android.text.TextUtils
import java.io.File

object DirectoryUtils {
    private val TAG = "DirsUtils"

    /**
     * Set only by initRootPath, and always ends with a separator.
     */
    private var rootPath: String? = null

    /**
     * Three fixed ids map to folder names, and any other id is used as the folder name itself. For
     * example, "PIC" with root "/x/files/" gives "/x/files/pic/". A failed mkdirs is only logged,
     * and the path is still returned.
     */
    fun getDirectory(id: String): String {
        val path: String
        var dirName: String? = null
        when (id) {
            "PIC" -> dirName = "pic"
            "VIDEO" -> dirName = "video"
            "CHOSEN_MEDIA" -> dirName = "chosen_media"
            else -> {
                dirName = id
            }
        }
        path = rootPath + dirName + File.separator
        var fullPath = path
        if (!TextUtils.isEmpty(fullPath)
                && !fullPath.endsWith(File.separator))
            fullPath += File.separator

        val dir = File(fullPath)
        if (!dir.exists()) {
            try {
                dir.mkdirs()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return fullPath
    }
    fun initRootPath(context: Context){
        // Falls back to the internal cache directory when external storage gives no directory.
        var file =  context.getExternalFilesDir(null)
        if(file == null)
            file = context.cacheDir
        rootPath = file?.absolutePath  + File.separator
        Logger.log(TAG, "rootPath $rootPath")
    }

}
