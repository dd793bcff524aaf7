/*
 * Binds a mock server to the spider's RestTemplate. It checks the exact request (query parameters,
 * cookie, referer) and the parsing of a success. It also checks how failures are classed: a
 * nonzero ret is a response error, while an I/O failure is not.
 */
package com.dornemex.wxtools.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.queryParam;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withException;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.dornemex.wxtools.AccountArticle;

import java.io.IOException;
import java.util.List;

import org.hamcrest.CoreMatchers;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

public class AccountArticleSpiderTest {

    @Before
    public void setUp() {
        RestTemplate restTemplate = new RestTemplate();
        // The mock server replaces the template's request factory, so no request leaves the JVM.
        // Expectations must be met in the order they were queued.
        server = MockRestServiceServer.bindTo(restTemplate).build();
        spider = new AccountArticleSpider();
        spider.setRestTemplate(restTemplate);
        spider.setFakeId("F1==");
        spider.setToken("77");
        spider.setCount(5);
        // Page 2 with 5 per page, so the request must carry begin 10.
        spider.setBegin(2);
        spider.setCookie("slave_sid=abc");
        spider.setReferer("https://mp.weixin.qq.com/cgi-bin/appmsg?t=1");
    }

    @Test
    public void requestSendsPageOffsetAndParsesArticles() throws Exception {
        server.expect(requestTo(CoreMatchers.startsWith("https://mp.weixin.qq.com/cgi-bin/appmsg?")))
                .andExpect(queryParam("action", "list_ex"))
                .andExpect(queryParam("begin", "10"))
                .andExpect(queryParam("count", "5"))
                .andExpect(queryParam("fakeid", "F1%3D%3D"))
                .andExpect(queryParam("type", "9"))
                .andExpect(queryParam("token", "77"))
                .andExpect(queryParam("f", "json"))
                .andExpect(header("Cookie", "slave_sid=abc"))
                .andExpect(header("Referer", "https://mp.weixin.qq.com/cgi-bin/appmsg?t=1"))
                .andRespond(withSuccess("{\"base_resp\":{\"ret\":0,\"err_msg\":\"ok\"},\"app_msg_list\":[{\"aid\":\"a1\","
                        + "\"title\":\"T\",\"link\":\"http://l\",\"digest\":\"D\",\"update_time\":1700000000}]}",
                        MediaType.APPLICATION_JSON));
        List<AccountArticle> list = spider.request();
        assertEquals(1, list.size());
        assertEquals("a1", list.get(0).getAid());
        assertEquals("T", list.get(0).getTitle());
        assertEquals("http://l", list.get(0).getLink());
        assertEquals("D", list.get(0).getDigest());
        assertEquals(1700000000L, list.get(0).getUpdateTime());
        // Fails the test if any expected request was never made.
        server.verify();
    }

    @Test
    public void invalidSessionIsAResponseErrorAndIoFailureIsNot() {
        // Two answers are queued for the two calls below: first a JSON body with a nonzero ret,
        // then an IOException, which RestTemplate turns into ResourceAccessException.
        server.expect(requestTo(CoreMatchers.startsWith("https://mp.weixin.qq.com/cgi-bin/appmsg?")))
                .andRespond(withSuccess("{\"base_resp\":{\"ret\":200003,\"err_msg\":\"invalid session\"}}",
                        MediaType.APPLICATION_JSON));
        server.expect(requestTo(CoreMatchers.startsWith("https://mp.weixin.qq.com/cgi-bin/appmsg?")))
                .andRespond(withException(new IOException("connection refused")));
        try {
            spider.request();
            fail();
        } catch (RequestException ex) {
            assertTrue(ex.isResponseError());
            // The message must carry err_msg so the cause of the failure is visible.
            assertTrue(ex.getMessage(), ex.getMessage().contains("invalid session"));
        }
        try {
            spider.request();
            fail();
        } catch (RequestException ex) {
            // No response means the flag is false, which lets a caller tell it apart from a
            // session error.
            assertFalse(ex.isResponseError());
        }
    }

    private MockRestServiceServer server;
    private AccountArticleSpider spider;
}
