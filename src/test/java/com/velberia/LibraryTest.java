/*
 * Boots a minimal MVC context with the Security and Parameter interceptors around a small
 * controller, and drives it through MockMvc. The tests check refusals, single-use signed requests,
 * required-parameter checks and the utilities. The signed helper builds the signature that
 * requests need, and the replay check reads a live Redis through a second connection.
 */
package com.velberia;

import com.velberia.annotation.Required;
import com.velberia.exception.ParameterException;
import com.velberia.interceptor.Parameter;
import com.velberia.interceptor.Security;
import com.velberia.utils.Md5Util;
import com.velberia.utils.RedisTemplate;
import com.velberia.utils.TimeUtil;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = LibraryTest.Config.class)
public class LibraryTest {

    @Configuration
    @EnableWebMvc
    @Import(Controller.class)
    static class Config implements WebMvcConfigurer {

        @Bean
        public Security security() {
            return new Security();
        }

        @Bean(name = "securityInterceptorRedisTemplate")
        public RedisTemplate securityInterceptorRedisTemplate() {
            return new RedisTemplate(new JedisPool("localhost", 6379));
        }

        /**
         * Registration order sets execution order, so Security's preHandle runs before Parameter's
         * and an unsigned request is refused before its parameters are checked.
         */
        @Override
        public void addInterceptors(InterceptorRegistry registry) {
            registry.addInterceptor(security());
            registry.addInterceptor(new Parameter());
        }

        @Bean
        public MockMvc mockMvc(WebApplicationContext context) {
            return MockMvcBuilders.webAppContextSetup(context).build();
        }
    }

    @RestController
    static class Controller {

        @RequestMapping("/sum")
        public String sum(String a, String b) {
            return a + b;
        }

        @Required
        @RequestMapping("/required")
        public String required(String a, String b, HttpServletRequest request) {
            return a + b;
        }

        /**
         * Exceptions that the Parameter interceptor throws for this controller's methods are
         * resolved here, so the response body is just the plain message.
         */
        @ExceptionHandler(ParameterException.class)
        public String missing(ParameterException e) {
            return e.getMessage();
        }
    }

    @Autowired
    MockMvc mockMvc;

    /**
     * Each test instance gets a fresh value from nanoTime, which keeps each test's Redis keys
     * apart from earlier runs and from other tests.
     */
    String uid = String.valueOf(System.nanoTime());

    private ResultActions signed(String uri, String a, String b) throws Exception {
        // The signature is the lowercase MD5 of the URI, a, b, the key, uid and the secret, joined
        // in that order; a wrong signature with the same key is refused.
        String signature = Md5Util.parseStrToMd5L32(uri + a + b + "1000001" + uid + "YOUR_SECRET_HERE");
        return mockMvc.perform(get(uri).param("uid", uid).param("key", "1000001").param("b", b).param("a", a).param("signature", signature));
    }

    @Test
    public void wrongSignatureOrKeyIsRefused() throws Exception {
        String refused = "{\"message\":\"校验错误\",\"status\":10001}";
        // With a known key, a wrong or absent signature gets the same refusal body; an
        // unrecognised key gets a different body.
        mockMvc.perform(get("/sum").param("key", "1000001").param("signature", "0")).andExpect(content().string(refused));
        mockMvc.perform(get("/sum").param("key", "1000001")).andExpect(content().string(refused));
        mockMvc.perform(get("/sum").param("key", "1")).andExpect(content().string("{\"message\":\"parameter wrong\",\"status\":100001}"));
    }

    @Test
    public void signedRequestRunsOnce() throws Exception {
        signed("/sum", "1", "2").andExpect(content().string("12"));
        // Replaying the identical signed request is refused, so the first call must leave a record
        // that outlives it.
        signed("/sum", "1", "2").andExpect(content().string("{\"message\":\"can not repeat to request\",\"status\":10003}"));
        Jedis jedis = new Jedis();
        // The record's key starts with uid and an underscore, and its TTL must be a day, 86400
        // seconds, give or take 9 seconds of test lag.
        assertEquals(60 * 60 * 24, jedis.ttl(jedis.keys(uid + "_*").iterator().next()), 9);
    }

    @Test
    public void requiredParametersAreChecked() throws Exception {
        signed("/required", "1", "2").andExpect(content().string("12"));
        // An empty b on the annotated method yields the interceptor's message, while the same
        // request to unannotated /sum binds b as "" and returns "1".
        signed("/required", "1", "").andExpect(content().string("b is required"));
        signed("/sum", "1", "").andExpect(content().string("1"));
    }

    @Test
    public void md5AndTime() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.parseStrToMd5L32("abc"));
        // TimeUtil.getTime must match the current epoch seconds within one second.
        assertEquals(System.currentTimeMillis() / 1000, TimeUtil.getTime(), 1);
    }
}
