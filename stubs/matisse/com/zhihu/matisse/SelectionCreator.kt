// Stands in for Matisse's SelectionCreator (com.zhihu.matisse.SelectionCreator): collects the
// selection options and, in forResult, starts the system image picker for a result.
package com.zhihu.matisse

import android.content.Intent
import com.zhihu.matisse.engine.ImageEngine

class SelectionCreator internal constructor(
    private val matisse: Matisse,
    private val mimeTypes: Set<MimeType>
) {
    // countable, restrictOrientation, thumbnailScale and the engine shape Matisse's own grid; the
    // system picker draws its own screen, so they are kept but change nothing there.
    var countable: Boolean = false
        private set
    var maxSelectable: Int = 1
        private set
    var orientation: Int = -1
        private set
    var thumbnailScale: Float = 0.5f
        private set
    var imageEngine: ImageEngine? = null
        private set

    fun countable(countable: Boolean): SelectionCreator = apply { this.countable = countable }

    fun maxSelectable(maxSelectable: Int): SelectionCreator = apply {
        require(maxSelectable >= 1) { "maxSelectable must be greater than or equal to one" }
        this.maxSelectable = maxSelectable
    }

    fun restrictOrientation(orientation: Int): SelectionCreator = apply { this.orientation = orientation }

    fun thumbnailScale(scale: Float): SelectionCreator = apply {
        require(scale > 0f && scale <= 1f) { "Thumbnail scale must be between (0.0, 1.0]" }
        this.thumbnailScale = scale
    }

    fun imageEngine(imageEngine: ImageEngine): SelectionCreator = apply { this.imageEngine = imageEngine }

    /** Opens the system picker; the picked Uris come back to onActivityResult under [requestCode]. */
    fun forResult(requestCode: Int) {
        val types = mimeTypes.map { it.mimeTypeName }.distinct()
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = if (types.size == 1) types[0] else "image/*"
            if (types.size > 1) putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
        }
        matisse.startForResult(intent, requestCode)
    }
}
