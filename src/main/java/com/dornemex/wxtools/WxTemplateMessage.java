package com.dornemex.wxtools;

/**
 * 微信公众号模板消息。
 */
public class WxTemplateMessage {

    /**
     * 构造方法。
     */
    public WxTemplateMessage() {

    }
}
