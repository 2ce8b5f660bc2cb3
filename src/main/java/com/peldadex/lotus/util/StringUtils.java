/*
 * Validation and display helpers: regex checks for passwords and phone numbers, number and time
 * formatting, and mapping of product IDs and order status codes to Chinese labels.
 */
package com.peldadex.lotus.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean checkPassword(String password) {
        // Accepts 6 to 20 characters drawn only from digits, ASCII letters, underscore and dot;
        // e.g. "abc12" has only 5 and fails, while "abc_123" passes.
        Pattern p = Pattern.compile("^[0-9a-zA-Z_.]{6,20}$");
        Matcher m = p.matcher(password);
        return m.matches();
    }

    public static boolean checkPhone(String phone) {
        // Needs a 3-digit prefix from the listed groups followed by exactly 8 more digits.
        // 15[^4,\D] allows 15 plus any digit except 4, and 18[0-3,5-9] leaves out 184; e.g.
        // 13812345678 passes.
        Pattern p = Pattern.compile("^((147)|(19[0-9])|(17[6,7,8])|(13[0-9])|(15[^4,\\D])|(18[0-3,5-9]))\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * Groups thousands with the default locale's separator, e.g. 1234567 becomes "1,234,567" in an
     * English locale.
     */
    public static String showNumber(long number) {
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(number);
    }

    /**
     * time is in epoch milliseconds and is formatted in the device's default time zone.
     */
    public static String toLocalTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(time);
    }

    public static String formatTime(Date date) {
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormatLocal.format(date);
    }

    /**
     * Any unknown or null ID maps to the 未知 label.
     */
    public static String productName(String productId) {
        if ("100w".equals(productId)) {
            return "100万模拟币";
        } else if ("1000w".equals(productId)) {
            return "1000万模拟币";
        } else if ("1e".equals(productId)) {
            return "1亿模拟币";
        } else if ("1month".equals(productId)) {
            return "1个月超级会员";
        } else if ("3month".equals(productId)) {
            return "3个月超级会员";
        } else if ("1year".equals(productId)) {
            return "1年超级会员";
        } else {
            return "未知";
        }
    }

    /**
     * Codes 1 to 6 all give the 异常 label, and any code outside 0 to 8 gives an empty string.
     */
    public static String orderStatusString(int status) {
        String text;
        switch (status) {
            case 0:
                text = "成功";
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                text = "异常";
                break;
            case 7:
                text = "未能购买";
                break;
            case 8:
                text = "未能消费";
                break;
            default:
                text = "";
                break;
        }
        return text;
    }
}
