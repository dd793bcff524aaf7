/*
 * Fetches one page of an account's article list from the backend and maps each entry of
 * app_msg_list to an AccountArticle. A failure becomes a RequestException whose flag tells the two
 * cases apart. False means no response came back. True means the response arrived but was an error
 * status, unparseable, or had a nonzero ret, which covers an expired login. request reads the
 * fields as the setters left them at call time.
 */
package com.dornemex.wxtools.spider;

import com.dornemex.infrastructure.utils.JsonUtils;
import com.dornemex.wxtools.AccountArticle;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * 公众号文章列表采集，模拟用户在公众号后台翻页请求。
 */
public class AccountArticleSpider {

    /**
     * 请求第begin页文章列表。响应错误（如登录失效）时抛出responseError为true的异常，没有响应时为false。
     */
    public List<AccountArticle> request() throws RequestException {
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.COOKIE, cookie);
        headers.set(HttpHeaders.REFERER, referer);
        // These values fill the {name} placeholders of the URL template, where RestTemplate
        // encodes them. So fakeid F1== goes out as F1%3D%3D, and with begin 2 and count 5 the
        // begin parameter is 10.
        Map<String, Object> paramMap = new HashMap<>(8);
        // begin为页数，请求参数为文章偏移量。
        paramMap.put("begin", begin * count);
        paramMap.put("count", count);
        paramMap.put("fakeid", fakeId);
        paramMap.put("token", token);

        ObjectNode objectNode;
        try {
            String entity = restTemplate.exchange(URL_ARTICLE_LIST, HttpMethod.GET, new HttpEntity<>(headers),
                    String.class, paramMap).getBody();
            objectNode = JsonUtils.jsonStringToObjectNode(entity);
        } catch (ResourceAccessException ex) {
            throw new RequestException(false, "请求文章列表失败:" + ex.getMessage(), ex);
        } catch (Exception ex) {
            // 有响应但不是成功的结果：错误状态码或无法解析的内容。
            throw new RequestException(true, "文章列表响应错误:" + ex.getMessage(), ex);
        }

        JsonNode baseResp = objectNode.path("base_resp");
        // asInt(-1) makes a missing base_resp or ret count as an error, because path returns a
        // missing node rather than null.
        if (baseResp.path("ret").asInt(-1) != 0) {
            throw new RequestException(true, "文章列表返回错误:ret=" + baseResp.path("ret").asText()
                    + ", err_msg=" + baseResp.path("err_msg").asText(), null);
        }
        List<AccountArticle> list = new ArrayList<>();
        // An absent app_msg_list gives a missing node that iterates as empty, so a success without
        // the list returns an empty list. Absent item fields become empty strings, and update_time
        // becomes 0.
        for (JsonNode item : objectNode.path("app_msg_list")) {
            AccountArticle article = new AccountArticle();
            article.setAid(item.path("aid").asText());
            article.setTitle(item.path("title").asText());
            article.setLink(item.path("link").asText());
            article.setDigest(item.path("digest").asText());
            article.setUpdateTime(item.path("update_time").asLong());
            list.add(article);
        }
        return list;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public void setFakeId(String fakeId) {
        this.fakeId = fakeId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /**
     * Only begin, count, fakeid and token come from paramMap; the other query parameters are
     * fixed.
     */
    private static final String URL_ARTICLE_LIST = "https://mp.weixin.qq.com/cgi-bin/appmsg?action=list_ex"
            + "&begin={begin}&count={count}&fakeid={fakeid}&type=9&query=&token={token}&lang=zh_CN&f=json&ajax=1";

    private RestTemplate restTemplate;
    private String fakeId;
    private String token;
    private int count;
    // 页数，从0开始。
    private int begin;
    private String cookie;
    private String referer;
}
