/*
 * Defines the official-account push channel, taking its ID and name from
 * NotificationChannel.OfficialAccount and appending "推送" to the name. doPushContent logs the
 * notification and reports success through PushUtils.acquireSuccessPushResult.
 */
package com.dornemex.wxtools.push;

import com.dornemex.push.AbstractPushObject;
import com.dornemex.push.Notification;
import com.dornemex.push.NotificationChannel;
import com.dornemex.push.PushException;
import com.dornemex.push.PushResult;
import com.dornemex.push.util.PushUtils;
import com.dornemex.wxtools.WxTemplateMessage;

import java.util.List;

/**
 * 公众号推送。
 */
public class OfficialAccountPush extends AbstractPushObject<WxTemplateMessage> {

    /**
     * 构造方法。
     */
    public OfficialAccountPush() {
        // The ID and name come from the same enum constant that getNotificationChannel returns.
        this.setId(NotificationChannel.OfficialAccount.getIndex());
        this.setName(NotificationChannel.OfficialAccount.getName() + "推送");
    }

    @Override
    protected PushResult doPushContent(Notification notification, List<WxTemplateMessage> data) throws PushException {
        logger.debug("公众号推送消息:{}", notification);

        return PushUtils.acquireSuccessPushResult();
    }

    @Override
    public NotificationChannel getNotificationChannel() {
        return NotificationChannel.OfficialAccount;
    }

    public List<WxTemplateMessage> translateToTarget(Notification notification) {
        return null;
    }

    @Override
    public void startup() {

    }
}
