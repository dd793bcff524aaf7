/*
 * Push channels, each with a numeric index and a display name. The push test expects the
 * official-account pusher's id to equal this index.
 */
package com.dornemex.push;

/**
 * 通知渠道。
 */
public enum NotificationChannel {

    OfficialAccount(1, "公众号");

    NotificationChannel(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    private final int index;
    private final String name;
}
