// Stands in for Luban's OnCompressListener (top.zibin.luban.OnCompressListener): the callbacks of
// one compression, called on the main looper.
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    /** Before the work starts. */
    fun onStart()

    /** The compressed file, or the original when it was left as it is. */
    fun onSuccess(file: File?)

    fun onError(e: Throwable?)
}
