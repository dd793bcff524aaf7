/*
 * Base for push channels. push first turns a notification into a list of channel-specific items,
 * then hands both the notification and that list to the subclass to send. Subclasses supply the
 * conversion, the sending, their channel and a startup step; id and name are plain settable
 * fields.
 */
package com.dornemex.push;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 推送对象基类。
 *
 * @param <T> 推送目标数据类型
 */
public abstract class AbstractPushObject<T> {

    /**
     * One logger per instance, created with the runtime subclass, so log lines name the concrete
     * channel. transient keeps it out of Java serialization.
     */
    protected final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 将通知转换为目标数据后推送。
     */
    public PushResult push(Notification notification) throws PushException {
        List<T> data = translateToTarget(notification);
        return doPushContent(notification, data);
    }

    /**
     * 将通知转换为目标数据。
     */
    public abstract List<T> translateToTarget(Notification notification);

    /**
     * 推送内容。
     */
    protected abstract PushResult doPushContent(Notification notification, List<T> data) throws PushException;

    /**
     * 返回通知渠道。
     */
    public abstract NotificationChannel getNotificationChannel();

    /**
     * 启动推送。
     */
    public abstract void startup();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private int id;
    private String name;
}
