/*
 * Collects request fields in a LinkedHashMap, so build() writes a JSON object whose keys keep the
 * order they were first set. Setting a key again replaces only its value.
 */
package com.zenlevo.kompass.http;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，build() 生成上传的 JSON
 */
public class PostParams {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public PostParams setParams(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public String build() {
        return new Gson().toJson(params);
    }
}
