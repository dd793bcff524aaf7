/*
 * wxtools示例：依次运行各项功能，由 example/run.sh 启动。
 *
 * 参数：APPID SECRET LOGIN_FILE OPENID...
 */

import com.dornemex.push.Notification;
import com.dornemex.wxtools.WxUserInfo;
import com.dornemex.wxtools.push.OfficialAccountPush;
import com.dornemex.wxtools.spider.MockSpiderScheduler;
import com.dornemex.wxtools.support.DefaultOfficialAccountEngine;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.springframework.web.client.RestTemplate;

/**
 * Runs each feature in turn against live services: engine calls first, then one push, then one
 * scheduler round. Each call goes through step, so a failing call prints its message and the rest
 * still run.
 */
public class WxToolsExample {

    public static void main(String[] args) throws Exception {
        // Four arguments is the minimum, so at least one open id follows the login file. Fewer
        // arguments exit with status 2 before any request is made.
        if (args.length < 4) {
            System.err.println("usage: APPID SECRET LOGIN_FILE OPENID...");
            System.exit(2);
        }
        DefaultOfficialAccountEngine engine = new DefaultOfficialAccountEngine();
        engine.setAppId(args[0]);
        engine.setSecret(args[1]);
        engine.setRestTemplate(new RestTemplate());
        step("access token", engine::getBasicAccessToken);
        // Printed right after the first result so the two tokens can be compared by eye.
        step("access token again (cached)", engine::getBasicAccessToken);
        step("JS-API ticket", engine::getJsApiTicket);
        // Open ids start at index 3, after app id, secret and login file. Each id gets its own
        // step, so an unknown id does not stop the others.
        for (int i = 3; i < args.length; i++) {
            String openId = args[i];
            step("user " + openId, () -> {
                WxUserInfo userInfo = engine.getUserInfoSub(openId);
                return userInfo.getNickname() + ", unionid " + userInfo.getUnionid();
            });
        }

        OfficialAccountPush push = new OfficialAccountPush();
        push.startup();
        Notification notification = new Notification();
        notification.setTitle("订单已发货");
        notification.setContent("您的订单已发货，请留意查收。");
        // A returned result prints as success or failed. A thrown exception instead reaches step,
        // which prints its message.
        step("push " + notification, () -> push.push(notification).isSuccess() ? "success" : "failed");

        MockSpiderScheduler scheduler = new MockSpiderScheduler();
        // The whole login file is read as UTF-8 text and passed as one string, with null as the
        // second argument.
        scheduler.setCookieAndParameter(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8), null);
        // 等待第一轮采集，采集到的文章由调度器写入日志。
        Thread.sleep(5000);
        scheduler.terminate();
        // System.exit ends the JVM even while non-daemon threads started by the push or the
        // scheduler are still alive.
        System.exit(0);
    }

    /**
     * Prints "name: result", or "name failed: message" for any Exception thrown by the call.
     * Errors are not caught and still propagate.
     */
    private static void step(String name, Callable<Object> call) {
        try {
            System.out.println(name + ": " + call.call());
        } catch (Exception ex) {
            System.out.println(name + " failed: " + ex.getMessage());
        }
    }
}
