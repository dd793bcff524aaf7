/*
 * Mutable user record filled from user-info JSON through its setters. Fields absent from the JSON
 * keep Java defaults: strings stay null, and subscribe reads 0, the same as not subscribed.
 */
package com.dornemex.wxtools;

/**
 * 微信用户信息。
 */
public class WxUserInfo {

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    // 是否订阅公众号，1为已订阅。
    private int subscribe;
    private String openid;
    private String nickname;
    private String unionid;
}
