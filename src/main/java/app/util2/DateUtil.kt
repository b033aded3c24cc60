/*
 * Formats date strings and Date values into display text with fixed patterns, comparing them to
 * the current time. The string formatters return their input unchanged on any parse error. The
 * SimpleDateFormat instances are shared fields of this object.
 */
package app.util2

import android.util.Log
import app.util.StringUtil
import app.util.isNull
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {

    var tag: String = "DateUtil"
        private set

    var dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    var chineseDateFormat: DateFormat = SimpleDateFormat("yyyy年MM月dd日")
    private var monthDayFormat: DateFormat = SimpleDateFormat("MM月dd日")
    private var dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
    private var yearFormat: DateFormat = SimpleDateFormat("yyyy")
    var timeFormat = SimpleDateFormat("HH:mm")

    var weekdayNames = arrayOf("日", "一", "二", "三", "四", "五", "六")
    /**
     * @return 当天时间显示 HH:mm，其他显示 M月dd日 HH:mm，解析失败返回输入值
     */
    fun formatShortDateTime(dateString: String): String {
        var dateShow = dateString
        try {
            val date = dateFormat.parse(dateString)
            if (dateFormat.format(date) == dateFormat.format(Date()))
            //今天
                dateShow = SimpleDateFormat("HH:mm").format(
                        SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString)).toString()
            else
            //以前
                dateShow = SimpleDateFormat("M月dd日 HH:mm").format(
                        SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString)).toString()
        } catch (ignored: Exception) {
        }

        return dateShow
    }

    /**
     * @return 当天时间显示 HH:mm 当年月日显示 MM-dd,不同年 月日时分显示 MM-dd HH:mm
     */
    fun formatListDate(dateString: String): String {
        var formatStr = dateString
        try {
            val date = dateFormat.parse(dateString)
            // yearFormat reads only the leading four digits, so same-year entries are detected
            // even when the day differs.
            val year = yearFormat.parse(dateString)
            if (dateFormat.format(date) == dateFormat.format(Date()))
            //今天
                formatStr = SimpleDateFormat("HH:mm").format(
                        SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString)).toString()
            else if (yearFormat.format(year) == yearFormat.format(Date()))
            //今年
                formatStr = SimpleDateFormat("MM-dd").format(
                        SimpleDateFormat("yyyy-MM-dd").parse(dateString)).toString()
            else
            //以前
                formatStr = SimpleDateFormat("MM-dd HH:mm").format(
                        SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString)).toString()
        } catch (ignored: Exception) {
        }

        return formatStr
    }

    /**
     * @param date
     * @return 距离现在的时间格式化返回，比如一天前，二天前，两小时前等
     */
    fun formatTimeAgo(date: Date?): String {
        if (isNull(date)) {
            return ""
        }
        val end = Calendar.getInstance()
        val start = Calendar.getInstance()
        start.time = date
        // Each difference compares one calendar field on its own, not the total elapsed time. The
        // later checks repair negatives by folding larger units into smaller ones.
        val yearPass = end.get(Calendar.YEAR) - start.get(Calendar.YEAR)
        val monthPass = end.get(Calendar.MONTH) - start.get(Calendar.MONTH)
        var dayPass = end.get(Calendar.DAY_OF_YEAR) - start.get(Calendar.DAY_OF_YEAR)
        var hourPass = end.get(Calendar.HOUR_OF_DAY) - start.get(Calendar.HOUR_OF_DAY)
        var minutePass = end.get(Calendar.MINUTE) - start.get(Calendar.MINUTE)
        Log.d(tag, dayPass.toString())

        // Same year, day and hour with under one minute between them gives the just-now text.
        if (yearPass == 0 && dayPass == 0 && hourPass == 0 && minutePass < 1) {
            return "刚刚"
        }
        // Same day from 10:50 to 11:20 gives hourPass 1 and minutePass -30. Adding 60 makes
        // minutePass 30, which yields 30 minutes ago.
        if (hourPass > 0) {
            minutePass += 60 * hourPass
        }
        if (yearPass == 0 && dayPass == 0 && hourPass < 2 && minutePass < 60) {
            return minutePass.toString() + "分钟前"
        }
        // From 23:00 yesterday to 01:00 today, hourPass is -22. Adding 24 gives 2 hours ago while
        // dayPass is still below 2.
        if (dayPass > 0) {
            hourPass += 24 * dayPass
        }
        if (yearPass == 0 && dayPass < 2 && hourPass < 24) {
            return hourPass.toString() + "小时前"
        }
        // Up to seven day-of-year steps show a day count. Later dates in the same year show month
        // and day, and other years show the full Chinese date.
        if (yearPass == 0 && dayPass <= 7) {
            return dayPass.toString() + "天前"
        }
        if (yearPass == 0) {
            return monthDayFormat.format(date)
        }
        return chineseDateFormat.format(date)
    }

    /**
     * 同上,用于入参为string类型
     */
    fun formatTimeAgo(timeStr: String?): String {
        // Expects the "yyyy-MM-dd HH:mm:ss" layout. Unlike the formatters above, a ParseException
        // is not caught here and reaches the caller.
        return (if (StringUtil.isEmpty(timeStr))
            ""
        else
            formatTimeAgo(dateTimeFormat.parse(timeStr)))
    }
}
