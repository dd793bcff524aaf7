/*
 * Mutable article record, filled from one entry of the article-list JSON. toString prints every
 * field, for log output.
 */
package com.dornemex.wxtools;

/**
 * 公众号文章。
 */
public class AccountArticle {

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    /**
     * In seconds, as in the test value 1700000000. Multiply by 1000 before using it as a Java
     * millisecond time.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "AccountArticle{aid=" + aid + ", title=" + title + ", link=" + link
                + ", digest=" + digest + ", updateTime=" + updateTime + "}";
    }

    private String aid;
    private String title;
    private String link;
    private String digest;
    // 更新时间（秒）。
    private long updateTime;
}
