/*
 * Records whether a failed request got an error response, which the scheduler counts toward cookie
 * expiry, or failed some other way and is simply retried on the next round.
 */
package com.dornemex.wxtools.spider;

/**
 * 远程请求异常。
 */
public class RequestException extends Exception {

    public RequestException(boolean responseError, String msg, Throwable cause) {
        super(msg, cause);
        this.responseError = responseError;
    }

    public boolean isResponseError() {
        return responseError;
    }

    /**
     * The initializer is always overwritten by the constructor's argument.
     */
    private boolean responseError = true;
}
