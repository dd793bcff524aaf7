/*
 * Mutable holder for an access token. The two time fields use different units: the lifetime is in
 * seconds and the creation time in milliseconds. Any expiry arithmetic must therefore convert,
 * e.g. 7200 s is 7,200,000 ms added to createTime.
 */
package com.dornemex.wxtools;

/**
 * 公众号基本访问令牌。
 */
public class BasicAccessToken {

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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

    private String accessToken;
    // 过期秒数。
    private long expireSeconds;
    // 创建时间（毫秒）。
    private long createTime;
}
