package com.dornemex.wxtools;

/**
 * 公众号工具接口。
 */
public interface OfficialAccountEngine {

    /**
     * 获取微信用户信息（为了取得unionId等，需要订阅用户才能获取）。
     *
     * @param openId
     * @return
     * @throws AccessTokenNotFoundException  无法取得基本访问令牌异常
     */
    WxUserInfo getUserInfoSub(String openId) throws AccessTokenNotFoundException;

    /**
     * 获取微信用户信息。
     *
     * @param authAccessToken
     * @return
     */
    WxUserInfo getUserInfo(String authAccessToken);

    /**
     * 获取用户accessToken（需要用户信任微信授权才能获取）。
     *
     * @param code
     * @return
     */
    String getAuthAccessToken(String code);

    /**
     * 获取JS调用TICKET。
     *
     * @return
     */
    String getJsApiTicket();

    /**
     * 根据传入的'basicAccessToken'来获取JS调用TICKET。
     *
     * @param basicAccessToken
     * @return
     */
    String getJsApiTicket(String basicAccessToken);

    /**
     * 根据传入的'basicAccessToken'来获取卡券JS调用TICKET。
     *
     * @param basicAccessToken
     * @return
     */
    String getJsApiTicket4Card(String basicAccessToken);

    /**
     * 获取系统基本的accessToken。
     *
     * @return
     */
    String getBasicAccessToken();

    /**
     * 设置公众号ID。
     *
     * @param appId
     */
    void setAppId(String appId);

    /**
     * 设置公众号密钥。
     *
     * @param secret
     */
    void setSecret(String secret);

    /**
     * 返回公众号ID。
     *
     * @return
     */
    String getAppId();
}
