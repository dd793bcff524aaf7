/*
 * Stand-in for WeChat's api.weixin.qq.com and mp.weixin.qq.com, serving only the calls that
 * wxtools makes, on https://127.0.0.1:443. Not WeChat: its account, users, backend session and
 * articles come from a properties file (see wechat.properties beside this file).
 *
 * java stubs/WeChatApiStandIn.java KEYSTORE.p12 STOREPASS DATA.properties
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeChatApiStandIn {

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        try (InputStream in = new FileInputStream(args[2])) {
            DATA.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/cgi-bin/token", exchange -> answer(exchange, token(query(exchange))));
        server.createContext("/cgi-bin/ticket/getticket", exchange -> answer(exchange, ticket(query(exchange))));
        server.createContext("/cgi-bin/user/info", exchange -> answer(exchange, userInfo(query(exchange))));
        server.createContext("/cgi-bin/appmsg", exchange -> answer(exchange,
                articles(query(exchange), exchange.getRequestHeaders().getFirst("Cookie"))));
        server.start();
        System.out.println("WeChat stand-in listening on https://127.0.0.1:443");
    }

    private static String token(Map<String, String> q) {
        if (q.get("appid") == null) {
            return error(41002, "appid missing");
        } else if (!"client_credential".equals(q.get("grant_type"))) {
            return error(40002, "invalid grant_type");
        } else if (!q.get("appid").equals(DATA.getProperty("appid"))) {
            return error(40013, "invalid appid");
        } else if (!DATA.getProperty("secret").equals(q.get("secret"))) {
            return error(40125, "invalid appsecret");
        }
        String accessToken = random();
        ISSUED.add(accessToken);
        // Issued tokens are never removed from ISSUED, so each stays valid for the whole run,
        // unlike WeChat, whose access tokens expire after the expires_in period.
        return "{\"access_token\":\"" + accessToken + "\",\"expires_in\":7200}";
    }

    private static String ticket(Map<String, String> q) {
        if (!"jsapi".equals(q.get("type")) || !ISSUED.contains(q.get("access_token"))) {
            return error(40001, "invalid credential");
        }
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"" + random() + "\",\"expires_in\":7200}";
    }

    private static String userInfo(Map<String, String> q) {
        if (!ISSUED.contains(q.get("access_token"))) {
            return error(40001, "invalid credential");
        }
        for (int i = 1; DATA.getProperty("user." + i + ".openid") != null; i++) {
            if (DATA.getProperty("user." + i + ".openid").equals(q.get("openid"))) {
                // subscribe is always 1 for a listed user in this stub, unlike WeChat, which
                // answers 0 with far fewer fields for a user who has not subscribed.
                return "{\"subscribe\":1,\"openid\":" + text("user." + i + ".openid") + ",\"nickname\":"
                        + text("user." + i + ".nickname") + ",\"unionid\":" + text("user." + i + ".unionid")
                        + ",\"language\":\"zh_CN\"}";
            }
        }
        return error(40003, "invalid openid");
    }

    private static String articles(Map<String, String> q, String cookie) {
        if (!"list_ex".equals(q.get("action")) || !DATA.getProperty("session.token").equals(q.get("token"))
                || !DATA.getProperty("session.fakeid").equals(q.get("fakeid"))
                || !DATA.getProperty("session.cookie").equals(cookie)) {
            return "{\"base_resp\":{\"ret\":200003,\"err_msg\":\"invalid session\"}}";
        }
        int begin = Integer.parseInt(q.getOrDefault("begin", "0"));
        int count = Integer.parseInt(q.getOrDefault("count", "5"));
        StringBuilder list = new StringBuilder();
        for (int i = begin + 1; i <= begin + count && DATA.getProperty("article." + i + ".aid") != null; i++) {
            String prefix = "article." + i + ".";
            list.append(list.length() == 0 ? "" : ",").append("{\"aid\":").append(text(prefix + "aid"))
                    .append(",\"title\":").append(text(prefix + "title")).append(",\"link\":").append(text(prefix + "link"))
                    .append(",\"digest\":").append(text(prefix + "digest"))
                    .append(",\"update_time\":").append(DATA.getProperty(prefix + "update_time")).append('}');
        }
        return "{\"base_resp\":{\"ret\":0,\"err_msg\":\"ok\"},\"app_msg_list\":[" + list + "]}";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                q.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void answer(HttpExchange exchange, String json) throws java.io.IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + json);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String error(int code, String message) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + message + "\"}";
    }

    /** A data value as a JSON string. */
    private static String text(String key) {
        return "\"" + DATA.getProperty(key).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static final Properties DATA = new Properties();
    private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RANDOM = new SecureRandom();
}
