/*
 * Holds the shared parameter and charset names plus a client credential table, filled once at
 * class load and keyed by each entry's own "key" value, which the Security interceptor looks up.
 */
package com.velberia;

import java.util.HashMap;
import java.util.Map;

public class SecurityConstants {

    public final static String UTF8 = "UTF-8";

    public final static String SIGNATURE = "signature";

    /**
     * 签名等数据配置表
     */
    public static Map<String, Map> AUTH = new HashMap<String, Map>();

    static {
        Map<String, String> map = new HashMap<String, String>();
        map.put("client", "1");
        map.put("secret", "YOUR_SECRET_HERE");
        map.put("key", "1000001");
        map.put("note", "android");
        AUTH.put(map.get("key"), map);
    }
}
