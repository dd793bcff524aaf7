/*
 * Carries a remote call's error text separately from the exception message. The engine uses
 * getError() as the message when it rethrows.
 */
package com.dornemex.wxtools;

import com.dornemex.infrastructure.ApplicationException;

/**
 * 微信远程调用异常。
 */
public class WxRemoteException extends ApplicationException {

    public String getError() {
        return error;
    }

    public WxRemoteException(String error, String msg, Throwable cause) {
        super(msg, cause);
        this.error = error;
    }

    private String error;
}
