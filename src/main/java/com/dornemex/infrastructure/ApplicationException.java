/*
 * Checked base exception that carries a message and a cause, extended here by PushException.
 */
package com.dornemex.infrastructure;

/**
 * 应用异常基类。
 */
public class ApplicationException extends Exception {

    /**
     * 构造方法。
     */
    public ApplicationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
