/*
 * Factory for push results: each call returns a new instance with success set to true.
 */
package com.dornemex.push.util;

import com.dornemex.push.PushResult;

/**
 * 推送工具类。
 */
public class PushUtils {

    /**
     * 返回推送成功的结果。
     */
    public static PushResult acquireSuccessPushResult() {
        PushResult result = new PushResult();
        result.setSuccess(true);
        return result;
    }
}
