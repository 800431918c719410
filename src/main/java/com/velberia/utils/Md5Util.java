/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters; a null input
 * throws NullPointerException.
 */
package com.velberia.utils;

import com.velberia.SecurityConstants;

import java.nio.charset.Charset;

import org.springframework.util.DigestUtils;

public class Md5Util {

    /**
     * 获取字符串的32位小写MD5值
     */
    public static String parseStrToMd5L32(String str) {
        return DigestUtils.md5DigestAsHex(str.getBytes(Charset.forName(SecurityConstants.UTF8)));
    }
}
