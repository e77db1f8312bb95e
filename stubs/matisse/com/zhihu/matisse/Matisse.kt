// Stands in for Matisse (com.zhihu.matisse.Matisse), the image picker library: here the pick goes
// through the system picker (ACTION_GET_CONTENT for images), started for a result by the activity
// or fragment given to from(); obtainResult reads the picked Uris back from the result intent.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

class Matisse private constructor(activity: Activity?, fragment: Fragment?) {
    private val activityRef = WeakReference(activity)
    private val fragmentRef = WeakReference(fragment)

    /** Starts a selection of the given MIME types; the picker opens at SelectionCreator.forResult. */
    fun choose(mimeTypes: Set<MimeType>): SelectionCreator = SelectionCreator(this, mimeTypes)

    internal fun startForResult(intent: Intent, requestCode: Int) {
        val fragment = fragmentRef.get()
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
            return
        }
        activityRef.get()?.startActivityForResult(intent, requestCode)
    }

    companion object {
        @JvmStatic
        fun from(activity: Activity): Matisse = Matisse(activity, null)

        /** The result goes to the fragment's onActivityResult. */
        @JvmStatic
        fun from(fragment: Fragment): Matisse = Matisse(fragment.activity, fragment)

        /** The Uris picked, read from the result intent (its data, or its clip data for several). */
        @JvmStatic
        fun obtainResult(data: Intent?): List<Uri> {
            if (data == null) return emptyList()
            val uris = ArrayList<Uri>()
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
            }
            val single = data.data
            if (single != null && single !in uris) uris.add(0, single)
            return uris
        }
    }
}
