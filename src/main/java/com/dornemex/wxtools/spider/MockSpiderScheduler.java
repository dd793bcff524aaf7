/*
 * Runs a background loop that repeatedly requests article pages through an AccountArticleSpider
 * and hands each result to saveData. setCookieAndParameter parses a delimited text block for the
 * cookie, referer, fakeid and token values and builds a new spider from them. The first such call
 * also starts the gather thread; later calls only swap the spider, which the thread reads again
 * each round. The thread walks pages 0 to 4 and wraps back to 0, sleeping between rounds. Repeated
 * response errors call cookieExpired and lengthen the sleep, and terminate ends the loop.
 */
package com.dornemex.wxtools.spider;

import com.dornemex.infrastructure.utils.KeyValue;
import com.dornemex.infrastructure.utils.StringUtils;
import com.dornemex.spider.KeyValueParse;
import com.dornemex.wxtools.AccountArticle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * 模拟用户请求采集调度器。
 */
public class MockSpiderScheduler {

    protected final transient Logger logger = LoggerFactory.getLogger(getClass());

    public MockSpiderScheduler() {
        // These four keys form the list passed to KeyValueParse.parse, and all four are required
        // later.
        wantedKeys.add(KEY_COOKIE);
        wantedKeys.add(KEY_REFERER);
        wantedKeys.add(KEY_FAKEID);
        wantedKeys.add(KEY_TOKEN);

        // One RestTemplate is shared by every spider built in setCookieAndParameter.
        restTemplate = new RestTemplate();
    }

    /**
     * 单次请求采集（已弃用，由采集线程代替）。
     */
    @Deprecated
    private void scheduleRequest() {
        try {
            spider.request();
        } catch (RequestException e) {
            if (e.isResponseError()) {
                if (responseErrorCount >= 10) {
                    responseErrorCount = 0;
                }

                logger.error("请求响应错误，很可能是cookie过期，提醒用户重新获取登录信息。msg=" + e.getMessage(), e);
                responseErrorCount++;
                if (responseErrorCount > 2) {
                    // 连续响应错误超过2次，认为cookie已经过期。
                    cookieExpired();
                }
            } else {
                // 远程调用其它错误，需要尝试重试。
                logger.error("远程调用其它错误，很可能是网络问题，需要尝试重试，msg=" + e.getMessage(), e);
            }
        }
    }

    /**
     * cookie过期【发出请求采集失败】。
     */
    protected void cookieExpired() {
        logger.info("通知用户重新登录，并提交cookie信息");
    }

    /**
     * 保存数据到数据库。
     *
     * @param list
     */
    protected void saveData(List<AccountArticle> list) {
        // Being protected, this can be overridden to persist articles; this version only logs the
        // count and each article.
        if (!StringUtils.isEmptyList(list)) {
            logger.info("采集到数量:" + list.size());
            logger.info("数据库保存开始...");

            for (AccountArticle article : list) {
                logger.info(article.toString());
            }
        } else {
            logger.warn("采集成功一次，但空数据");
        }
    }

    public void setCookieAndParameter(String cookiesStr, String delimiter) {
        // An empty delimiter defaults to a newline, so a block pasted with one entry per line
        // parses without a delimiter argument.
        if (StringUtils.isEmpty(delimiter)) {
            delimiter = "\n";
        }

        this.keyValueParse = new KeyValueParse();
        keyValueParse.setDelimiter(delimiter);

        List<KeyValue<String, String>> list = keyValueParse.parse(cookiesStr, this.wantedKeys);
        // Fails early when no wanted key is found at all, before the individual keys are checked.
        if (list == null || list.size() == 0) {
            throw new IllegalArgumentException("未解析出来任何请求参数! content=" + cookiesStr);
        }

        String fakeId = null;
        String token = null;
        // Each request asks for 5 items per page; this count is fixed and not read from the input.
        int count = 5;
        String cookie = null;
        String referer = null;

        // If the parsed list holds a key more than once, the last value wins, since each match
        // overwrites the previous one.
        for (KeyValue<String, String> kv : list) {
            if (kv.getKey().equals(KEY_COOKIE)) {
                cookie = kv.getValue();
            } else if (kv.getKey().equals(KEY_FAKEID)) {
                fakeId = kv.getValue();
            } else if (kv.getKey().equals(KEY_REFERER)) {
                referer = kv.getValue();
            } else if (kv.getKey().equals(KEY_TOKEN)) {
                token = kv.getValue();
            }
        }

        // A block that has, for example, a cookie but no token is rejected before any spider is
        // built, so the previous spider stays in use.
        if (StringUtils.isEmpty(fakeId) || StringUtils.isEmpty(token) || StringUtils.isEmpty(cookie) || StringUtils.isEmpty(referer)) {
            throw new IllegalArgumentException("解析返回参数不足，无法完成调用。");
        }

        spider = new AccountArticleSpider();
        spider.setRestTemplate(restTemplate);
        spider.setFakeId(fakeId);
        spider.setToken(token);
        spider.setCount(count);
        // The new spider starts at the page the thread has reached, so replacing the cookie does
        // not restart from page 0.
        spider.setBegin(currentPage);
        spider.setCookie(cookie);
        spider.setReferer(referer);

        // The thread field is never cleared, so only the first successful call starts a thread.
        if (thread == null) {
            logger.info("创建线程...");
            thread = new Thread(new GatherTask());
            thread.start();
        }
    }

    /**
     * 采集线程。
     */
    private class GatherTask implements Runnable {
        /**
         * Seeded with 100, so the sequence of sleep multipliers is the same on every run.
         */
        private Random random = new Random(100);

        @Override
        public void run() {
            logger.info("............线程启动：" + new Date());
            while (!stop) {
                try {
                    List<AccountArticle> list = spider.request();
                    saveData(list);
                    // A successful round resets the sleep base to 120 seconds, undoing any
                    // 1200-second backoff.
                    sleepTime = sleepSeconds;

                    logger.info("采集第 {} 页完成", currentPage);
                    currentPage++;

                    // With resetPageSize 5, pages run 0, 1, 2, 3, 4 and then back to 0 to fetch
                    // the newest articles again.
                    if (currentPage >= resetPageSize) {
                        logger.debug("达到触发页数，复位重新开始采集（最新的）");
                        currentPage = 0;
                    }

                    spider.setBegin(currentPage);
                } catch (RequestException e) {
                    if (e.isResponseError()) {
                        // At 10 the count restarts from 0 before this error is counted, so the
                        // next error makes it 1 and the third one after that calls cookieExpired
                        // again.
                        if (responseErrorCount >= 10) {
                            responseErrorCount = 0;
                        }

                        logger.error("请求响应错误，很可能是cookie过期，提醒用户重新获取登录信息。msg=" + e.getMessage(), e);
                        responseErrorCount++;
                        if (responseErrorCount > 2) {
                            // 连续响应错误超过2次，认为cookie已经过期，并延长休眠时间。
                            cookieExpired();

                            // The longer base stays in effect until a successful round resets it.
                            sleepTime = stopSeconds;
                        }
                    } else {
                        // 远程调用其它错误，需要尝试重试。
                        logger.error("远程调用其它错误，很可能是网络问题，需要尝试重试，msg=" + e.getMessage(), e);
                    }
                } catch (Exception ex) {
                    // 其他异常，可能是数据保存错误
                    logger.error("其他异常，可能数据保存错误:" + ex.getMessage(), ex);
                } finally {
                    // Runs after success and failure alike. The multiplier is 1 to 9, with 0
                    // mapped to 2, so sleeps span 120 to 1080 seconds normally and 1200 to 10800
                    // seconds during backoff.
                    int rnd = random.nextInt(10);
                    if (rnd == 0) {
                        rnd = 2;
                    }

                    // An interrupt only cuts the current sleep short; the loop keeps running until
                    // stop is set.
                    try {
                        logger.debug("线程休眠 {} 秒", sleepTime * rnd);
                        TimeUnit.SECONDS.sleep(sleepTime * rnd);
                    } catch (InterruptedException e) {
                        // 忽略中断，继续下一轮采集
                    }
                }
            }

            logger.warn("采集线程终止!");
        }
    }

    /**
     * Takes effect only when the loop next checks the flag, which can come after a sleep of up to
     * 10800 seconds, because the thread is not interrupted.
     */
    public void terminate() {
        stop = true;
    }

    // 采集线程。
    private Thread thread = null;
    /**
     * Volatile so the gather thread sees the write made by terminate on another thread.
     */
    private volatile boolean stop = false;

    // 计数，连续响应错误次数。
    private int responseErrorCount = 0;

    private RestTemplate restTemplate = null;
    /**
     * Volatile because setCookieAndParameter replaces it from the caller's thread while the gather
     * thread reads it.
     */
    private volatile AccountArticleSpider spider = null;
    private KeyValueParse keyValueParse;
    private List<String> wantedKeys = new ArrayList<>(8);

    // 采集数据的休眠时间,单位为秒。
    private static final long sleepSeconds = 120;
    /**
     * Used as the sleep base after repeated response errors.
     */
    private static final long stopSeconds = 1200;
    private long sleepTime = sleepSeconds;

    // 当前采集页数，采集5页后返回第一页采集。
    private int currentPage = 0;
    // 达到此页数后从0开始重新采集最新消息。
    private int resetPageSize = 5;

    public static final String KEY_COOKIE = "cookie";
    public static final String KEY_REFERER = "referer";
    public static final String KEY_FAKEID = "fakeid";
    public static final String KEY_TOKEN = "token";
}
