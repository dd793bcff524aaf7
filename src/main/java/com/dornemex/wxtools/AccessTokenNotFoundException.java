/*
 * Signals that no basic access token could be obtained, keeping the underlying cause and its
 * message.
 */
package com.dornemex.wxtools;

import com.dornemex.infrastructure.ApplicationException;

/**
 * access_token 获取失败异常。
 */
public class AccessTokenNotFoundException extends ApplicationException {

    public AccessTokenNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
