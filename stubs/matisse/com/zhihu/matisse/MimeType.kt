// Stands in for Matisse's MimeType (com.zhihu.matisse.MimeType): the image types a selection may
// hold; the system picker is asked for them by MIME type.
package com.zhihu.matisse

enum class MimeType(val mimeTypeName: String) {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    override fun toString(): String = mimeTypeName

    companion object {
        @JvmStatic
        fun ofImage(): Set<MimeType> = java.util.EnumSet.of(JPEG, PNG, GIF, BMP, WEBP)
    }
}
