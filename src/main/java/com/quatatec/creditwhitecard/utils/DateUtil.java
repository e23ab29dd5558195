/*
 * Converts between date strings, Date objects and millisecond values with SimpleDateFormat, and
 * shifts dates by days or minutes. Each method builds a new formatter per call. format,
 * getNextDay, getServerTime and addDay turn a failed parse into "". stringToDate, longToDate and
 * stringToLong pass ParseException on to the caller.
 */
package com.quatatec.creditwhitecard.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

  /**
   * Two-digit year; the server time string must follow this pattern exactly.
   */
  private static final String formatType = "yy-MM-dd HH:mm:ss";
  private static final String formatType2 = "HH:mm:ss";

  public static String format(String sourceDate, String sourceType, String targetType) {
    if (TextUtils.isEmpty(sourceDate) || TextUtils.isEmpty(targetType)) {
      return "";
    }
    SimpleDateFormat sourceDateFormat = new SimpleDateFormat(sourceType, Locale.CHINA);
    SimpleDateFormat targetDateFormat = new SimpleDateFormat(targetType, Locale.CHINA);
    try {
      return targetDateFormat.format(sourceDateFormat.parse(sourceDate));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return "";
  }


  public static String getNextDay(String day, int i) {
    try {
      String dateFormat = "yyyy-MM-dd";
      SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
      Date date = strToDate(day);
      // The date is moved in whole seconds, 86400 per day, so i = 2 adds 172800 seconds and a
      // negative i moves back. If strToDate returned null, getTime throws and the catch below
      // yields "".
      long seconds = (date.getTime() / 1000) + 60 * 60 * 24 * i;
      date.setTime(seconds * 1000);
      return formatter.format(date);
    } catch (Exception e) {
      return "";
    }
  }

  public static Date strToDate(String strDate) {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    ParsePosition pos = new ParsePosition(0);
    // With a ParsePosition, parse returns null instead of throwing when no date can be read. Text
    // after a readable date is ignored.
    return formatter.parse(strDate, pos);
  }

  /**
   * 将字符转成时间
   * @param dateStr 时间的字符串表示
   * @param formatStr 时间格式化的规则
   * @return 将字符转成的时间
   */
  public static Date stringToDate(String dateStr,String formatStr) throws ParseException{
    DateFormat dd = new SimpleDateFormat(formatStr);
    return dd.parse(dateStr);
  }

  /**
   * 将long转成时间
   * @param dateLong 时间的long形式
   * @param formatStr 时间格式化的规则
   * @return 转成的时间
   */
  public static Date longToDate(long dateLong,String formatStr) throws ParseException {
    Date date = new Date(dateLong);
    String str = dateToString(date,formatStr);
    // Formatting and re-parsing drops any detail the pattern does not hold. With "HH:mm", seconds
    // and milliseconds become zero.
    return stringToDate(str,formatStr);
  }

  /**
   * 将时间转成字符
   * @param date 时间
   * @param formatStr 时间格式化的规则
   * @return 将时间转成的字符
   */
  public static String dateToString(Date date,String formatStr){
    SimpleDateFormat dd = new SimpleDateFormat(formatStr);
    return dd.format(date);
  }

  /**
   * 将字符串转成long，并加上10分钟
   * @param dateStr 时间的字符串表示
   * @param formatStr 时间格式化的规则
   * @return 将字符串转成的long
   */
  public static long stringToLong(String dateStr,String formatStr) throws ParseException {
    Date date = stringToDate(dateStr,formatStr);
    if( date == null )
      return 0L;
    else
      return dateToLong(date) + 10 * 60 * 1000;
  }

  /**
   * 将时间转成long
   * @param date 时间
   * @return 将时间转成的long
   */
  public static long dateToLong(Date date){
    return date.getTime();
  }


  public static String getServerTime(String serverTime, int judgeTime) {
    Date date = null ;
    try {
      date = stringToDate(serverTime, formatType);
      long serverMillis= dateToLong(date);
      // For judgeTime 10 this is 600000 ms, so a server time of 23:55:00 yields "00:05:00".
      long offsetMillis = judgeTime*60*1000;
      long laterMillis = serverMillis + offsetMillis;
      // The round trip through formatType drops milliseconds before only the time of day is kept
      // below.
      date = longToDate(laterMillis, formatType);
    } catch (ParseException e) {
      // As in format, a time that does not parse ends in "".
      e.printStackTrace();
      return "";
    }
    String dateString = dateToString(date, formatType2);
    return dateString;
  }

  public static String addDay(String date,int i){
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Date date1 = null;
    try {
      date1 = format.parse(date);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date1);
      calendar.add(Calendar.DAY_OF_YEAR, i); //把日期往后增加i天,正数往后推,负数往前移动
      date1=calendar.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
      return "";
    }
    // Calendar.add carries over month and year ends, so adding one day to a month's last day gives
    // the next month's first.
    String dateString = format.format(date1);
    return dateString;
  }


}
