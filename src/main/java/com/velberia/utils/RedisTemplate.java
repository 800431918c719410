/*
 * Wraps a shared JedisPool so that each call borrows a connection and returns it through
 * try-with-resources, even when the command throws.
 */
package com.velberia.utils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 基于JedisPool的Redis操作
 */
public class RedisTemplate {

    private final JedisPool jedisPool;

    public RedisTemplate(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    public boolean exists(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.exists(key);
        }
    }

    /**
     * Stores value under key with an expiry of the given number of seconds.
     */
    public void setex(String key, int seconds, String value) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.setex(key, seconds, value);
        }
    }
}
