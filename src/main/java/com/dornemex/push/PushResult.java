/*
 * Mutable push outcome with a single flag, which is false until it is set.
 */
package com.dornemex.push;

/**
 * 推送结果。
 */
public class PushResult {

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    private boolean success;
}
