/*
 * Checks whether a string is empty after trimming leading and trailing characters up to ' ', or is
 * exactly "null".
 */
package app.util2

class BlankUtil {
    companion object {
    /**
     * 检测字符串是不是空字符串（相当于长度为0，剔除空白字符（SP、TAB、回车、换行））
     * @param value 目标值
     * @return 如果目标是空字符串或"null"，返回true
     */
    @JvmStatic
    fun isBlank(value: String?): Boolean {
        if (value == null || value == "") {
            return true
        }
        var startIndex = 0
        var finishIndex = value.length-1
        var reverse = false
        // The scan moves forward past leading blanks, then switches to moving back from the end. "
        // a " ends with start 1 and finish 1, giving "a". "\t\t" pushes start past finish, giving
        // an empty slice.
        while (startIndex<=finishIndex) {
            val nextChar = if (reverse) value[finishIndex] else value[startIndex]
            val isSpace = nextChar <= ' '
            if (!reverse) {
                if (!isSpace) {
                    reverse = true
                } else {
                    startIndex++
                }
            } else {
                if (!isSpace) {
                    break
                } else {
                    finishIndex--
                }
            }
        }
        val trim = value.subSequence(startIndex,finishIndex+1).toString()
        return trim == "" || value == "null"
    }
}
}
