/*
 * Checks the engine against a mock server bound to its RestTemplate. The access token is fetched
 * once and reused unless the cache time is 0. The JS-API ticket is fetched with that token and
 * reused. User info is requested with the token and open id. Remote errors surface with their
 * errmsg, and empty or null credentials are refused by the setters.
 */
package com.dornemex.wxtools.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.queryParam;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.dornemex.wxtools.AccessTokenNotFoundException;
import com.dornemex.wxtools.WxUserInfo;

import org.hamcrest.CoreMatchers;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

public class DefaultOfficialAccountEngineTest {

    @Before
    public void setUp() {
        RestTemplate restTemplate = new RestTemplate();
        server = MockRestServiceServer.bindTo(restTemplate).build();
        engine = new DefaultOfficialAccountEngine();
        engine.setAppId("wx1");
        engine.setSecret("s1");
        engine.setRestTemplate(restTemplate);
    }

    /**
     * Queues one token request expectation matching the app id and secret from setUp, answered
     * with the given body. Call it once for each token request the test expects.
     */
    private void expectToken(String body) {
        server.expect(requestTo(CoreMatchers.startsWith("https://api.weixin.qq.com/cgi-bin/token?")))
                .andExpect(queryParam("grant_type", "client_credential"))
                .andExpect(queryParam("appid", "wx1"))
                .andExpect(queryParam("secret", "s1"))
                .andRespond(withSuccess(body, MediaType.APPLICATION_JSON));
    }

    @Test
    public void basicAccessTokenIsFetchedOnceAndCached() {
        expectToken("{\"access_token\":\"T1\",\"expires_in\":7200}");
        assertEquals("T1", engine.getBasicAccessToken());
        assertEquals("T1", engine.getBasicAccessToken());
        // Only one request was queued, so verify passing proves the second call was served from
        // the cache. An extra request would fail with no expectation left.
        server.verify();
    }

    @Test
    public void zeroCacheSecondsFetchesAgain() {
        // With zero seconds of caching every call fetches again, so two answers are queued and the
        // calls get T1, then T2.
        engine.setMaxCachedAccessTokenSeconds(0);
        expectToken("{\"access_token\":\"T1\",\"expires_in\":7200}");
        expectToken("{\"access_token\":\"T2\",\"expires_in\":7200}");
        assertEquals("T1", engine.getBasicAccessToken());
        assertEquals("T2", engine.getBasicAccessToken());
        server.verify();
    }

    @Test
    public void jsApiTicketUsesTokenAndIsCached() {
        expectToken("{\"access_token\":\"T1\",\"expires_in\":7200}");
        server.expect(requestTo(CoreMatchers.startsWith("https://api.weixin.qq.com/cgi-bin/ticket/getticket?")))
                .andExpect(queryParam("type", "jsapi"))
                .andExpect(queryParam("access_token", "T1"))
                .andRespond(withSuccess("{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"J1\",\"expires_in\":7200}",
                        MediaType.APPLICATION_JSON));
        assertEquals("J1", engine.getJsApiTicket());
        // A different argument still returns the cached J1 without a new request, since only one
        // ticket request is queued.
        assertEquals("J1", engine.getJsApiTicket("other"));
        server.verify();
    }

    @Test
    public void userInfoSubBindsTheUser() throws Exception {
        expectToken("{\"access_token\":\"T1\",\"expires_in\":7200}");
        server.expect(requestTo(CoreMatchers.startsWith("https://api.weixin.qq.com/cgi-bin/user/info?")))
                .andExpect(queryParam("access_token", "T1"))
                .andExpect(queryParam("openid", "o1"))
                .andExpect(queryParam("lang", "zh_CN"))
                .andRespond(withSuccess("{\"subscribe\":1,\"openid\":\"o1\",\"nickname\":\"Ann\",\"unionid\":\"u1\","
                        + "\"language\":\"zh_CN\"}", MediaType.APPLICATION_JSON));
        WxUserInfo userInfo = engine.getUserInfoSub("o1");
        assertEquals(1, userInfo.getSubscribe());
        assertEquals("o1", userInfo.getOpenid());
        assertEquals("Ann", userInfo.getNickname());
        assertEquals("u1", userInfo.getUnionid());
        server.verify();
    }

    @Test
    public void remoteErrorsCarryErrmsg() throws Exception {
        // Three token answers are queued in call order. The first failure is for
        // getBasicAccessToken and the second for getUserInfoSub. Then a good token is served to
        // getJsApiTicket, whose ticket call fails. This shows a failed token is not cached.
        expectToken("{\"errcode\":40125,\"errmsg\":\"invalid appsecret\"}");
        expectToken("{\"errcode\":40125,\"errmsg\":\"invalid appsecret\"}");
        expectToken("{\"access_token\":\"T1\",\"expires_in\":7200}");
        server.expect(requestTo(CoreMatchers.startsWith("https://api.weixin.qq.com/cgi-bin/ticket/getticket?")))
                .andRespond(withSuccess("{\"errcode\":40001,\"errmsg\":\"invalid credential\"}", MediaType.APPLICATION_JSON));
        try {
            engine.getBasicAccessToken();
            fail();
        } catch (RuntimeException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("invalid appsecret"));
        }
        try {
            engine.getUserInfoSub("o1");
            fail();
        } catch (AccessTokenNotFoundException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("invalid appsecret"));
        }
        try {
            engine.getJsApiTicket();
            fail();
        } catch (RuntimeException ex) {
            // For the ticket, the message is exactly errmsg, with no prefix.
            assertEquals("invalid credential", ex.getMessage());
        }
        server.verify();
    }

    @Test
    public void emptyAppIdOrSecretIsRefused() {
        try {
            // The setter rejects the value at once, not at the first request.
            engine.setAppId("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            engine.setSecret(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private MockRestServiceServer server;
    private DefaultOfficialAccountEngine engine;
}
