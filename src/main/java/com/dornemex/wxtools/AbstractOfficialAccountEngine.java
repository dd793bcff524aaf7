/*
 * Provides a base engine that caches the basic access token and the JS API ticket per app ID, and
 * leaves cache storage and remote calls to subclasses through abstract hooks. getBasicAccessToken
 * looks up the cache under the access-token prefix plus the app ID and reuses the cached token
 * while AccessTokenUtils.isExpiredCache allows it. Otherwise it fetches a new token with the app
 * ID and secret and writes it back. The JS ticket follows the same cache-then-remote path, and
 * getUserInfoSub and the no-argument getJsApiTicket obtain the access token first. The app ID and
 * secret set through the setters feed both the cache keys and the remote fetch.
 */
package com.dornemex.wxtools;

import com.dornemex.infrastructure.utils.StringUtils;
import com.dornemex.wxtools.util.AccessTokenUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公众号工具实现基类。
 */
public abstract class AbstractOfficialAccountEngine implements OfficialAccountEngine {

    protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());


    @Override
    public WxUserInfo getUserInfoSub(String openId) throws AccessTokenNotFoundException {
        String basicAccessToken = null;
        // An empty token and any exception raised while obtaining it are both rewrapped as
        // AccessTokenNotFoundException. This includes the RuntimeException from a failed remote
        // fetch.
        try {
            basicAccessToken = getBasicAccessToken();
            if (StringUtils.isEmpty(basicAccessToken)) {
                // Thrown only to be caught just below, so the empty case gets the same wrapping as
                // a failed fetch.
                throw new Exception("basicAccessToken为空", null);
            }
        } catch (Exception ex) {
            throw new AccessTokenNotFoundException(ex.getMessage(), ex);
        }

        try {
            // A remote failure here is not an access-token problem, so it surfaces as an unchecked
            // RuntimeException whose message carries WxRemoteException.getError().
            return acquireRemoteUserInfoSub(openId, basicAccessToken);
        } catch (WxRemoteException e) {
            throw new RuntimeException("远程调用'获取微信用户接口'失败:" + e.getError(), e);
        }
    }

    @Override
    public WxUserInfo getUserInfo(String accessToken) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthAccessToken(String code) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getJsApiTicket() {
        // Unlike getUserInfoSub, this form returns null instead of throwing when no access token
        // is available.
        String basicAccessToken = getBasicAccessToken();
        if (StringUtils.isEmpty(basicAccessToken)) {
            logger.error("getJsApiTicket:获取'basicAccessToken'为空!");
            return null;
        }
        return getJsApiTicket(basicAccessToken);
    }

    @Override
    public String getJsApiTicket(String basicAccessToken) {
        // There is one cached ticket per app ID, stored under the JS-ticket prefix plus appId. The
        // passed basicAccessToken is used only when the cache misses or the entry is too old.
        JsTicket jsTicket = acquireCachedJsTicket(Constants.CACHE_PREFIX_JS_TICKET + this.getAppId());
        // 缓存未超过最大缓存秒数时直接使用缓存中的ticket。
        if (jsTicket != null && !AccessTokenUtils.isExpiredCache(jsTicket.getCreateTime(), maxCachedAccessTokenSeconds)) {
            return jsTicket.getTicket();
        }

        try {
            jsTicket = acquireRemoteJsTicket(basicAccessToken);
            logger.debug("远程获取'jsTicket'..........{}", jsTicket);
            // The fresh ticket is written back under the same key, so later calls within the age
            // limit skip the remote call.
            writeJsTicketToCache(Constants.CACHE_PREFIX_JS_TICKET + this.getAppId(), jsTicket);
            return jsTicket.getTicket();
        } catch (WxRemoteException e) {
            throw new RuntimeException(e.getError(), e);
        }
    }

    @Override
    public String getJsApiTicket4Card(String basicAccessToken) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getBasicAccessToken() {
        // The cache key is the access-token prefix followed by the app ID, for example
        // "access_token:" + appId.
        BasicAccessToken accessToken = acquireCachedBasicAccessToken(Constants.CACHE_PREFIX_ACCESS_TOKEN + this.getAppId());
        // 缓存未超过最大缓存秒数时直接使用缓存中的accessToken。
        if (accessToken != null && !AccessTokenUtils.isExpiredCache(accessToken.getCreateTime(), maxCachedAccessTokenSeconds)) {
            return accessToken.getAccessToken();
        }

        try {
            // Reached when the cache misses or isExpiredCache reports the cached token as past
            // maxCachedAccessTokenSeconds.
            accessToken = acquireRemoteBasicAccessToken(getAppId(), getSecret());
            logger.debug("远程获取'access_token'..........{}", accessToken);
            writeBasicAccessTokenToCache(Constants.CACHE_PREFIX_ACCESS_TOKEN + this.getAppId(), accessToken);
            return accessToken.getAccessToken();
        } catch (WxRemoteException e) {
            throw new RuntimeException(e.getError(), e);
        }
    }

    /**
     * Callers treat a null return from either cache hook as a miss. The remote hooks report
     * failure with WxRemoteException, which callers rethrow as unchecked exceptions.
     */
    protected abstract JsTicket acquireCachedJsTicket(String cacheKey);
    protected abstract void writeJsTicketToCache(String cacheKey, JsTicket jsTicket);
    protected abstract JsTicket acquireRemoteJsTicket(String accessToken) throws WxRemoteException;

    protected abstract BasicAccessToken acquireCachedBasicAccessToken(String cacheKey);
    protected abstract void writeBasicAccessTokenToCache(String cacheKey, BasicAccessToken accessToken);
    protected abstract BasicAccessToken acquireRemoteBasicAccessToken(String appid, String secret) throws WxRemoteException;

    protected abstract WxUserInfo acquireRemoteUserInfoSub(String openId, String accessToken) throws WxRemoteException;

    @Override
    public void setAppId(String appId) {
        // Rejects any value that StringUtils.isEmpty reports as empty, because the app ID becomes
        // part of every cache key.
        if (StringUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("'appId'必须提供");
        }
        this.appId = appId;
    }

    @Override
    public void setSecret(String secret) {
        // The secret is read only by the remote access-token fetch.
        if (StringUtils.isEmpty(secret)) {
            throw new IllegalArgumentException("'secret'必须提供");
        }
        this.secret = secret;
    }

    @Override
    public String getAppId() {
        return this.appId;
    }

    protected String getSecret() {
        return this.secret;
    }

    public long getMaxCachedAccessTokenSeconds() {
        return maxCachedAccessTokenSeconds;
    }

    public void setMaxCachedAccessTokenSeconds(long maxCachedAccessTokenSeconds) {
        this.maxCachedAccessTokenSeconds = maxCachedAccessTokenSeconds;
    }

    // 缓存的最长秒数，超过后踢出缓存，重新获取accessToken或ticket。
    private long maxCachedAccessTokenSeconds = 5400L;

    /**
     * Both start out null and are assigned only through setAppId and setSecret.
     */
    private String appId;
    private String secret;
}
