/*
 * Small static text helpers: fixed Chinese option lists for menus, blank checks, and conversions
 * between time strings and epoch milliseconds. The time helpers build a new SimpleDateFormat on
 * each call and use the device's default time zone and locale.
 */
package com.evdalin.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

    /**
     * These arrays are public and not final, so any caller can replace them or change their
     * entries.
     */
    public static String[] StringArea = {"卢湾区", "徐汇区", "静安区",
            "长宁区", "浦东新区", "黄浦区", "普陀区", "闸北区", "虹口区", "杨浦区",
            "闵行区", "宝山区", "奉贤区", "金山区", "崇明区", "松江区", "嘉定区",
            "青浦区"};

    public static String[] uploadPhoto = new String[]{"选择相册", "拍照上传"};
    public static String[] deleteOrCheck = new String[]{"查看大图", "删除照片"};

    /**
     * True for null, "" or text made only of whitespace. For example, "  " trims to length 0 and
     * gives true.
     */
    public static boolean isEmpty(String str) {
        return (null == str) || (0 == str.length()) || (0 == str.trim().length());
    }

    public static long toLongForTime(String data){
        // Parse errors return 0. SimpleDateFormat stops at the end of the pattern, so trailing
        // text after the seconds is ignored.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        try {
            Date dt = sdf.parse(data);
            time = dt.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String toStringForTime(long data){
        // The output puts month and day before the year, which is a different order from the
        // pattern toLongForTime reads.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        java.util.Date dt = new Date(data);
        return  sdf.format(dt);
    }

    public static boolean isNullEmpty(String str){
       // Also true for the literal text "null". Unlike isEmpty, "  " gives false, and the check is
       // case-sensitive, so "NULL" gives false.
       return str == null || str.equals("") || str.equals("null");
    }

}
