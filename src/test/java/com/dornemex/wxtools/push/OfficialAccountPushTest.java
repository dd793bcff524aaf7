/*
 * Uses OfficialAccountPush only through the AbstractPushObject type. After startup and push, it
 * checks that the push succeeds, the id equals the official-account channel index, and the name is
 * set.
 */
package com.dornemex.wxtools.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.push.AbstractPushObject;
import com.dornemex.push.Notification;
import com.dornemex.push.NotificationChannel;
import com.dornemex.wxtools.WxTemplateMessage;

import org.junit.Test;

public class OfficialAccountPushTest {

    @Test
    public void pushThroughTheBaseClassSucceeds() throws Exception {
        AbstractPushObject<WxTemplateMessage> push = new OfficialAccountPush();
        // startup comes before push, in the same order the example uses.
        push.startup();
        Notification notification = new Notification();
        notification.setTitle("title");
        notification.setContent("content");
        assertTrue(push.push(notification).isSuccess());
        assertEquals(NotificationChannel.OfficialAccount.getIndex(), push.getId());
        assertEquals("公众号推送", push.getName());
    }
}
