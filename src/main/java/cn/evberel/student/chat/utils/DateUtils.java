package cn.evberel.student.chat.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间的显示
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * 列表中显示的时间：今天、昨天的只写时分，更早的写日期
	 */
	public static String getTimestampString(Date date) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		String time = new SimpleDateFormat("HH:mm").format(date);
		if (!date.before(day.getTime())) {
			return "今天 " + time;
		}
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (!date.before(day.getTime())) {
			return "昨天 " + time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
