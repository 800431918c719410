/*
 * Rejects requests before the handler runs unless they carry a correct MD5 signature and have not
 * already been accepted once. preHandle finds the client's secret in SecurityConstants.AUTH by the
 * "key" parameter and rebuilds the signature from the URI, the parameter values and that secret.
 * When Redis is configured, it then checks Redis for earlier use of the signature and compares the
 * result with the "signature" parameter. Every failure is written as JSON by output and returns
 * false, which stops the chain. On success, the signature is remembered in Redis for one day.
 */
package com.velberia.interceptor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velberia.SecurityConstants;
import com.velberia.utils.Md5Util;
import com.velberia.utils.RedisTemplate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 安全验证
 */
public class Security extends HandlerInterceptorAdapter {

    /**
     * 用于存储数据签名用于屏蔽重复提交
     */
    @Autowired(required = false)
    @Qualifier("securityInterceptorRedisTemplate")
    RedisTemplate securityInterceptorRedisTemplate;


    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        Map<Object, Object> error = new HashMap<Object, Object>();
        String uri = request.getRequestURI();
        String signature = request.getParameter(SecurityConstants.SIGNATURE);
        String uid = request.getParameter("uid");
        // A missing or unknown key yields a null auth map, leaving secret null and producing
        // status 100001.
        Map auth = SecurityConstants.AUTH.get(request.getParameter("key"));

        String secret = null;
        if (auth != null) {
            secret = (String) auth.get("secret");
        }

        if (StringUtils.isEmpty(secret)) {
            error.put("status", 100001);
            error.put("message", "parameter wrong");
            output(error, response);
            return false;
        }

        Map<String, String[]> map = request.getParameterMap();
        // TreeSet sorts the names so the signed string does not depend on the order the client
        // sent them; the signature itself is skipped.
        Set<String> set = new TreeSet<String>();

        for (String s : map.keySet()) {
            if (s.equals(SecurityConstants.SIGNATURE)) {
                continue;
            }
            set.add(s);
        }

        // Example: URI /a with key=1000001 and uid=7 signs "/a" + "1000001" + "7" + secret; names
        // only set the order, and every value of a repeated parameter is appended.
        StringBuilder stringBuilder = new StringBuilder(uri);
        for (String s : set) {
            String[] values = map.get(s);
            for (String vs : values) {
                stringBuilder.append(vs);
            }
        }
        stringBuilder.append(secret);

        String sign = Md5Util.parseStrToMd5L32(stringBuilder.toString());

        // A missing uid becomes the text "null" through string concatenation.
        String keySignature = uid + "_" + sign;

        // 重复请求
        if (securityInterceptorRedisTemplate != null && securityInterceptorRedisTemplate.exists(keySignature)) {
            error.put("status", 10003);
            error.put("message", "can not repeat to request");
            output(error, response);
            return false;
        }

        // 验证不通过
        if (StringUtils.isEmpty(signature) || !sign.equals(signature)) {
            // The comparison is exact and case-sensitive against the string Md5Util returns.
            error.put("status", 10001);
            error.put("message", "校验错误");
            output(error, response);
            return false;
        }

        // 判断是否有Redis
        if (securityInterceptorRedisTemplate != null) {
            // Only reached after a match; 60*60*24 = 86400 seconds blocks the same uid and
            // parameters for one day.
            securityInterceptorRedisTemplate.setex(keySignature, 60 * 60 * 24, uri);
        }
        return true;
    }

    /**
     * Serialization or write failures are only printed, so the caller still returns false,
     * possibly with an empty body.
     */
    private void output(Map error, HttpServletResponse response) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String res = objectMapper.writeValueAsString(error);
            response.setCharacterEncoding(SecurityConstants.UTF8);
            PrintWriter printWriter = response.getWriter();
            printWriter.write(res);
            printWriter.close();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
