/*
 * Saves SharedPreferences edits without blocking the caller: apply on API 9 and newer, or else
 * commit on one shared background thread.
 */
package com.example.config.config

import android.annotation.TargetApi
import android.content.SharedPreferences
import com.example.config.SystemUtil
import java.util.concurrent.Executors

object PreferenceSaver {

    /**
     * One thread runs queued commits in the order they are submitted.
     */
    private val EXECUTOR = Executors.newSingleThreadExecutor()

    @TargetApi(9)
    fun saveEditor(editor: SharedPreferences.Editor) {
        if (SystemUtil.isSdkAtLeast(9)) {
            editor.apply()
        } else {
            EXECUTOR.execute(EditorCommitTask(editor))
        }
    }

    private class EditorCommitTask internal constructor(private val mEditor: SharedPreferences.Editor) : Runnable {
        override fun run() {
            mEditor.commit()
        }
    }
}
