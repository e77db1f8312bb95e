// Stands in for Luban's CompressionPredicate (top.zibin.luban.CompressionPredicate): whether a
// source path is compressed at all (false hands the original file to onSuccess).
package top.zibin.luban

fun interface CompressionPredicate {
    fun apply(path: String?): Boolean
}
