package com.dornemex.wxtools;

/**
 * 常量类。
 */
public class Constants {

    /**
     * 获取微信basic_access_token的URL。
     */
    public static final String URL_BASIC_ACCESS_TOKEN = "https://api.weixin.qq.com/cgi-bin/token";

    /**
     * 获取子用户的URL。
     */
    public static final String URL_USER_INFO_SUB = "https://api.weixin.qq.com/cgi-bin/user/info";

    /**
     * 获取JS TICKET的URL。
     */
    public static final String URL_JS_TICKET = "https://api.weixin.qq.com/cgi-bin/ticket/getticket";

    /**
     * 返回令牌名称。
     */
    public static final String NAME_ACCESS_TOKEN = "access_token";

    /**
     * 返回过期秒数。
     */
    public static final String NAME_EXPIRES_IN = "expires_in";

    /**
     * 返回的错误码名称。
     */
    public static final String NAME_ERROR_CODE = "errcode";

    /**
     * 返回的错误消息名称。
     */
    public static final String NAME_ERROR_MESSAGE = "errmsg";

    /**
     * 用于在缓存中添加前缀的常量。
     */
    public static final String CACHE_PREFIX_ACCESS_TOKEN = "access_token:";

    /**
     * 利用公众号获取JS Ticket缓存的key前缀。
     */
    public static final String CACHE_PREFIX_JS_TICKET = "js_ticket:";
}
