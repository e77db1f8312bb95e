// Stands in for Luban's OnRenameListener (top.zibin.luban.OnRenameListener): names the output
// file from the source file's name.
package top.zibin.luban

fun interface OnRenameListener {
    /** [filename] is the source file's name; a null or blank answer keeps Luban's own name. */
    fun rename(filename: String?): String?
}
