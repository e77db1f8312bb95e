package com.example.config.model;

/**
 * The avatar URL last loaded for an author, stored in table "AUTHOR_CACHE" by IconUrlCache, and
 * the local file of it when there is one.
 */
public class AuthorCache {

    private Long id;
    private String authorId;
    private String url;
    /** When url was stored, in milliseconds since the epoch. */
    private long updateTime;
    /** A local copy of the avatar; null or a missing file means the URL is used. */
    private String path;

    public AuthorCache() {
    }

    /** Used by AuthorCacheDao.readEntity; the arguments follow the column order. */
    public AuthorCache(Long id, String authorId, String url, long updateTime, String path) {
        this.id = id;
        this.authorId = authorId;
        this.url = url;
        this.updateTime = updateTime;
        this.path = path;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
