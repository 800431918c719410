/*
 * Rejects requests to handler methods marked with Required when any simple-typed parameter has no
 * value in the request. preHandle pairs reflected parameter types with discovered parameter names
 * by index, and throws ParameterException naming the first empty one; unannotated handlers pass
 * through.
 */
package com.velberia.interceptor;

import com.velberia.annotation.Required;
import com.velberia.exception.ParameterException;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 必填字段验证
 */
public class Parameter extends HandlerInterceptorAdapter {

    private final DefaultParameterNameDiscoverer discoverer = new DefaultParameterNameDiscoverer();

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws ParameterException {
        // Non-method handlers, such as static resources, and methods without the annotation are
        // never checked.
        if (!(handler instanceof HandlerMethod) || !((HandlerMethod) handler).hasMethodAnnotation(Required.class)) {
            return true;
        }
        Method method = ((HandlerMethod) handler).getMethod();
        String[] names = discoverer.getParameterNames(method);
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            // Complex types such as HttpServletRequest are skipped; isEmpty treats both an absent
            // parameter (null) and "" as missing, so a request with b= fails with "b is required".
            if (BeanUtils.isSimpleProperty(types[i]) && StringUtils.isEmpty(request.getParameter(names[i]))) {
                throw new ParameterException(names[i] + " is required");
            }
        }
        return true;
    }
}
