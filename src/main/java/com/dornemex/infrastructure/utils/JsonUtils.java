/*
 * Wraps one shared Jackson ObjectMapper, set to ignore unknown JSON properties, for reading a JSON
 * string as a tree or binding it to a class.
 */
package com.dornemex.infrastructure.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * JSON工具类。
 */
public class JsonUtils {

    /**
     * 将JSON字符串解析为ObjectNode。
     */
    public static ObjectNode jsonStringToObjectNode(String json) throws IOException {
        // The tree is cast to ObjectNode, so a top-level JSON array or scalar fails with
        // ClassCastException rather than IOException.
        return (ObjectNode) MAPPER.readTree(json);
    }

    /**
     * 将JSON字符串绑定为对象，忽略对象中没有的属性。
     */
    public static <T> T jsonStringToObject(String json, Class<T> clazz) throws IOException {
        return MAPPER.readValue(json, clazz);
    }

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
}
