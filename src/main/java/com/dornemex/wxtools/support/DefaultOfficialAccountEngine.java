/*
 * Backs the cache and remote-fetch hooks of AbstractOfficialAccountEngine: JS tickets and basic
 * access tokens are kept in two in-memory maps keyed by a caller-supplied cache key, and fresh
 * values are fetched over HTTP from the WeChat API through the configured RestTemplate. Each
 * remote method fills a URI-variable map, reads the body as a String, parses it into a JSON tree,
 * and either builds a result stamped with the local time or throws WxRemoteException.
 * setRestTemplate must be called before any remote fetch, because each one first runs
 * checkRestTemplate.
 */
package com.dornemex.wxtools.support;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dornemex.infrastructure.utils.JsonUtils;
import com.dornemex.wxtools.AbstractOfficialAccountEngine;
import com.dornemex.wxtools.BasicAccessToken;
import com.dornemex.wxtools.JsTicket;
import com.dornemex.wxtools.WxRemoteException;
import com.dornemex.wxtools.WxUserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.client.RestTemplate;

public class DefaultOfficialAccountEngine extends AbstractOfficialAccountEngine {

    /**
     * Both caches live only in this instance's memory; ConcurrentHashMap lets concurrent callers
     * read and write them without external locking.
     */
    private final Map<String, JsTicket> innerJsTicketCache = new ConcurrentHashMap<>(8);
    private final Map<String, BasicAccessToken> innerAccessTokenCache = new ConcurrentHashMap<>(8);

    private RestTemplate restTemplate;


    @Override
    protected JsTicket acquireCachedJsTicket(String cacheKey) {
        return innerJsTicketCache.get(cacheKey);
    }

    @Override
    protected void writeJsTicketToCache(String cacheKey, JsTicket jsTicket) {
        // put replaces any existing entry, so after this method the key maps to the given ticket
        // whether or not an older one was there.
        if (innerJsTicketCache.get(cacheKey) != null) {
            //先删掉
            innerJsTicketCache.remove(cacheKey);
        }
        innerJsTicketCache.put(cacheKey, jsTicket);
        logger.info("写入'jsTicket'缓存");
    }

    @Override
    protected JsTicket acquireRemoteJsTicket(String basicAccessToken) throws WxRemoteException {
        checkRestTemplate();
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("type", "jsapi");
        paramMap.put("access_token", basicAccessToken);
        try {
            // The map values fill the {type} and {access_token} placeholders by name; RestTemplate
            // expands and encodes them into the URI.
            String entity = restTemplate.getForObject("https://api.weixin.qq.com/cgi-bin/ticket/getticket?type={type}&access_token={access_token}", String.class, paramMap);
            // A null body becomes a RuntimeException so that the catch below reports it as a
            // WxRemoteException like every other failure.
            if (entity == null) {
                throw new RuntimeException("调用'jsTicket'返回空数据, basicAccessToken = " + basicAccessToken);
            }
            // The regex masks only the ticket's string value, e.g. "ticket" : "abc" is logged as
            // "ticket":"***", so the full body can be logged at debug level without the ticket.
            if (logger.isDebugEnabled()) {
                // 日志中隐藏ticket内容
                logger.debug(entity.replaceAll("\"ticket\"\\s*:\\s*\"[^\"]*\"", "\"ticket\":\"***\""));
            }
            ObjectNode objectNode = JsonUtils.jsonStringToObjectNode(entity);
            // Success here means errcode equals 0; if the body has no errcode, get returns null
            // and the resulting NullPointerException is wrapped by the catch.
            if (objectNode.get("errcode").intValue() != 0) {
                throw new WxRemoteException(objectNode.get("errmsg").asText(), "微信获取'jsTicket'返回错误", null);
            } else {
                JsTicket jsTicket = new JsTicket();
                jsTicket.setTicket(objectNode.get("ticket").asText());
                jsTicket.setExpireSeconds(objectNode.get("expires_in").longValue());
                // expires_in is kept in seconds and createTime in local epoch milliseconds, the
                // units AccessTokenUtils.isExpiredCache takes.
                jsTicket.setCreateTime(System.currentTimeMillis());
                return jsTicket;
            }
        } catch (Exception ex) {
            StringBuilder error = new StringBuilder("微信远程获取'jsTicket'失败, basicAccessToken=")
                    .append(basicAccessToken);
            // A WxRemoteException thrown above passes through unchanged; any other exception
            // (HTTP, parse, null body) is wrapped with the token and the cause's message.
            if (ex instanceof WxRemoteException) {
                throw (WxRemoteException) ex;
            } else {
                error.append(", error = ").append(ex.getMessage());
                throw new WxRemoteException(error.toString(), ex.getMessage(), ex);
            }

        }
    }

    @Override
    protected BasicAccessToken acquireCachedBasicAccessToken(String cacheKey) {
        return innerAccessTokenCache.get(cacheKey);
    }

    @Override
    protected void writeBasicAccessTokenToCache(String cacheKey, BasicAccessToken basicAccessToken) {
        if (innerAccessTokenCache.get(cacheKey) != null) {
            innerAccessTokenCache.remove(cacheKey);
        }
        innerAccessTokenCache.put(cacheKey, basicAccessToken);
        logger.info("写入'basicAccessToken'缓存");
    }

    @Override
    protected BasicAccessToken acquireRemoteBasicAccessToken(String appId, String secret) throws WxRemoteException {
        checkRestTemplate();
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("appid", appId);
        paramMap.put("secret", secret);
        paramMap.put("grant_type", "client_credential");
        try {
            String entity = restTemplate.getForObject("https://api.weixin.qq.com/cgi-bin/token?grant_type={grant_type}&appid={appid}&secret={secret}", String.class, paramMap);
            if (entity == null) {
                throw new RuntimeException("调用'BasicAccessToken'返回空数据, appId = " + appId);
            }
            if (logger.isDebugEnabled()) {
                // 日志中隐藏access_token内容
                logger.debug(entity.replaceAll("\"access_token\"\\s*:\\s*\"[^\"]*\"", "\"access_token\":\"***\""));
            }
            ObjectNode objectNode = JsonUtils.jsonStringToObjectNode(entity);
            // Unlike the ticket call, success here is the absence of errcode: any errcode, even 0,
            // is treated as an error.
            if (objectNode.has("errcode")) {
                throw new WxRemoteException(objectNode.get("errmsg").asText(), "微信获取'BasicAccessToken'返回错误", null);
            } else {
                BasicAccessToken basicAccessToken = new BasicAccessToken();
                basicAccessToken.setAccessToken(objectNode.get("access_token").asText());
                basicAccessToken.setExpireSeconds(objectNode.get("expires_in").longValue());
                basicAccessToken.setCreateTime(System.currentTimeMillis());
                return basicAccessToken;
            }
        } catch (Exception ex) {
            StringBuilder error = new StringBuilder("微信远程获取'BasicAccessToken'失败, appId=").append(appId);
            // Here a WxRemoteException is wrapped again: its getError text is appended to the
            // message and the original becomes the cause, so callers always get a new
            // WxRemoteException.
            if (ex instanceof WxRemoteException) {
                WxRemoteException wex = (WxRemoteException) ex;
                error.append(", error = ").append(wex.getError());
            }
            throw new WxRemoteException(error.toString(), ex.getMessage(), ex);
        }
    }

    @Override
    protected WxUserInfo acquireRemoteUserInfoSub(String openId, String basicAccessToken) throws WxRemoteException {
        checkRestTemplate();
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("access_token", basicAccessToken);
        paramMap.put("openid", openId);
        paramMap.put("lang", "zh_CN");
        try {
            String entity = restTemplate.getForObject("https://api.weixin.qq.com/cgi-bin/user/info?access_token={access_token}&openid={openid}&lang={lang}", String.class, paramMap);
            if (entity == null) {
                throw new RuntimeException("调用'userInfoSub'返回空数据, openId = " + openId + ", access_token=" + basicAccessToken);
            }
            ObjectNode objectNode = JsonUtils.jsonStringToObjectNode(entity);
            if (objectNode.has("errcode")) {
                throw new WxRemoteException(objectNode.get("errmsg").asText(), "微信获取'userInfoSub'返回错误", null);
            } else {
                // The body is parsed a second time, now directly into WxUserInfo, once the tree
                // has shown no errcode.
                return JsonUtils.jsonStringToObject(entity, WxUserInfo.class);
            }
        } catch (Exception ex) {
            StringBuilder error = new StringBuilder("微信远程获取'userInfoSub'失败, openId=").append(openId);
            // As with the ticket call, a remote error is rethrown as is, and only other failures
            // are wrapped with the openId.
            if (ex instanceof WxRemoteException) {
                throw (WxRemoteException) ex;
            }
            error.append(", error = ").append(ex.getMessage());
            throw new WxRemoteException(error.toString(), ex.getMessage(), ex);
        }
    }

    /**
     * Called before each try block, so a missing RestTemplate surfaces as IllegalArgumentException
     * rather than WxRemoteException.
     */
    private void checkRestTemplate() {
        if (restTemplate == null) {
            throw new IllegalArgumentException("RestTemplate未配置!");
        }
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
}
