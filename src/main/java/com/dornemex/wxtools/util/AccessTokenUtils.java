/*
 * Provides a static check of whether a cached token's age has reached its allowed lifetime,
 * logging a warning when it has.
 */
package com.dornemex.wxtools.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessTokenUtils {
    private static final Logger logger = LoggerFactory.getLogger(AccessTokenUtils.class);

    /**
     * 检测access_toekn是否过期
     * <p>
     * 过期返回true，未过期返回false
     * </p>
     *
     * @param accessTokenCreateTime 创建时间（毫秒）
     * @param maxCachedSeconds 最大缓存秒数
     */
    public static final boolean isExpiredCache(long accessTokenCreateTime, long maxCachedSeconds) {
        // Age is truncated to whole seconds, e.g. 7199.9 s counts as 7199 and is not expired for a
        // 7200 limit; a future createTime gives a negative age and returns false.
        long spanSeconds = (System.currentTimeMillis() - accessTokenCreateTime) / 1000;
        if (spanSeconds >= maxCachedSeconds) {
            logger.warn("access_token缓存已过期，需要重新计算");
            return true;
        }
        return false;
    }
}
