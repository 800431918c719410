/*
 * Returns the current time in whole seconds since the Unix epoch, truncated to int.
 */
package com.velberia.utils;

public class TimeUtil {

    /**
     * 获取系统时间的整型值
     *
     * @return 整型值形式的系统时间值
     */
    public static int getTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
