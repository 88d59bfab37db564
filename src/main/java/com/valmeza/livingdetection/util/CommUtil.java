/*
 * Builds an identifier string from the current local time plus a random suffix. The 14-digit
 * timestamp is followed by four characters drawn uniformly from 62 letters and digits, giving 18
 * characters in all.
 */
package com.valmeza.livingdetection.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class CommUtil {
    /**
     * 生成格式为yyyyMMddHHmmss加4位随机数的字符串
     * @return 格式化的时间戳+4位随机数字符串
     */
    public static String generateFormattedTimestampWithRandom() {
        // 获取格式化的时间字符串
        String timestamp = formatCurrentTime();
        // 生成4位随机数
        String randomStr = generateRandomString(4);

        // Two calls in the same second share the timestamp and differ only in this suffix.
        return timestamp + randomStr;
    }

    /**
     * 格式化当前时间为yyyyMMddHHmmss格式
     * @return 格式化的时间字符串
     */
    private static String formatCurrentTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // default time zone decides the digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * 生成指定长度的随机字符串（字母和数字）
     * @param length 随机字符串长度
     * @return 随机字符串
     */
    private static String generateRandomString(int length) {
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++) {
            // nextInt(62) yields 0 to 61, so every index into characters is valid.
            int index = random.nextInt(characters.length());
            sb.append(characters.charAt(index));
        }

        return sb.toString();
    }
}
