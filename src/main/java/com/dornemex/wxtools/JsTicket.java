/*
 * Mutable holder for a JS-API ticket. Like the access token, its lifetime is in seconds but its
 * creation time is in milliseconds, so expiry arithmetic must convert units the same way.
 */
package com.dornemex.wxtools;

/**
 * JS调用TICKET。
 */
public class JsTicket {

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public long getExpireSeconds() {
        return expireSeconds;
    }

    public void setExpireSeconds(long expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    private String ticket;
    // 过期秒数。
    private long expireSeconds;
    // 创建时间（毫秒）。
    private long createTime;
}
