/*
 * Checks that login text missing a required key is refused. Also checks that a scheduler given
 * complete login text gathers a page from a local HTTPS server on port 443 and hands it to an
 * overridden saveData.
 */
package com.dornemex.wxtools.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dornemex.wxtools.AccountArticle;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

public class MockSpiderSchedulerTest {

    @Test(expected = IllegalArgumentException.class)
    public void loginInfoLackingAKeyIsRefused() {
        // This text has cookie, referer and fakeid but no token, and is expected to throw
        // IllegalArgumentException.
        new MockSpiderScheduler().setCookieAndParameter("cookie: a=1\nreferer: https://r\nfakeid: F1", null);
    }

    /**
     * mp.weixin.qq.com指向本机（见surefire的jdk.net.hosts.file），由测试启动的HTTPS服务应答。
     */
    @Test
    public void gatheredArticlesReachSaveData() throws Exception {
        SSLContext context = selfSignedContext();
        // The spider's URL names no port, so the server must take 443; on many Unix systems
        // binding below 1024 needs extra privileges.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/cgi-bin/appmsg", exchange -> {
            // Success is returned only for the first-page query (offset 0, count 5, fakeid F1)
            // sent with the right cookie. Anything else gets an invalid-session body, so a wrong
            // request shows up as no save rather than a wrong title.
            boolean valid = exchange.getRequestURI().getRawQuery().contains("begin=0&count=5&fakeid=F1&")
                    && "slave_sid=abc".equals(exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] body = (valid ? "{\"base_resp\":{\"ret\":0,\"err_msg\":\"ok\"},\"app_msg_list\":[{\"title\":\"T\"}]}"
                    : "{\"base_resp\":{\"ret\":200003,\"err_msg\":\"invalid session\"}}").getBytes(StandardCharsets.UTF_8);
            // The length is sent before the body is written, then close ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Sets the JVM-wide default factory for HttpsURLConnection so the client trusts the
        // self-signed certificate. The default RestTemplate request factory uses that connection
        // class. The certificate's SAN satisfies hostname checks.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        // Hands each saved list from whichever thread calls saveData to the test thread.
        BlockingQueue<List<AccountArticle>> saved = new LinkedBlockingQueue<>();
        MockSpiderScheduler scheduler = new MockSpiderScheduler() {
            @Override
            protected void saveData(List<AccountArticle> list) {
                saved.add(list);
            }
        };
        try {
            scheduler.setCookieAndParameter("cookie: slave_sid=abc\nreferer: https://mp.weixin.qq.com/\nfakeid: F1\ntoken: 77", null);
            // Waits up to 30 seconds for the first saved page; null means nothing was saved in
            // time.
            List<AccountArticle> list = saved.poll(30, TimeUnit.SECONDS);
            assertNotNull(list);
            assertEquals("T", list.get(0).getTitle());
        } finally {
            scheduler.terminate();
            server.stop(0);
        }
    }

    /**
     * Creates a two-day RSA key pair with keytool in a temporary PKCS12 file. Builds an SSL
     * context that both serves and trusts it; a nonzero keytool exit fails first.
     */
    private static SSLContext selfSignedContext() throws Exception {
        String file = Files.createTempDirectory("wxtools").resolve("server.p12").toString();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=mp.weixin.qq.com", "-ext", "SAN=dns:mp.weixin.qq.com",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", file, "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private static final String PASSWORD = "changeit";
}
