/*
 * Checked exception for push failures that passes its message and cause straight to
 * ApplicationException.
 */
package com.dornemex.push;

import com.dornemex.infrastructure.ApplicationException;

/**
 * 推送异常。
 */
public class PushException extends ApplicationException {

    /**
     * 构造方法。
     */
    public PushException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
