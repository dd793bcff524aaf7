/*
 * Mutable title-and-content pair passed to push channels. toString prints both fields, showing
 * null as the text null; the example uses it to label its push step.
 */
package com.dornemex.push;

/**
 * 推送通知。
 */
public class Notification {

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "Notification{title=" + title + ", content=" + content + "}";
    }

    private String title;
    private String content;
}
