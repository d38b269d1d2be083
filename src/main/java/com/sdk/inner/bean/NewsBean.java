/*
 * Carries one message-list item as string fields set through setters, plus a read flag. Only id,
 * title, content, create_time and wx_public_url can be read back. game_id, game_sub_id, ver_id,
 * status, create_user and read have setters only, so this class gives no way to read them.
 */
package com.sdk.inner.bean;

/**
 * One item of the message list.
 */
public class NewsBean {

    private String id;
    private String title;
    private String content;
    private String game_id;
    private String game_sub_id;
    private String ver_id;
    private String status;
    private String create_user;
    private String create_time;
    private String wx_public_url;
    /**
     * False until setRead is called.
     */
    private boolean read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setGame_sub_id(String game_sub_id) {
        this.game_sub_id = game_sub_id;
    }

    public void setVer_id(String ver_id) {
        this.ver_id = ver_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    /**
     * Returned as the exact string that was set; no date parsing happens here.
     */
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getWx_public_url() {
        return wx_public_url;
    }

    public void setWx_public_url(String wx_public_url) {
        this.wx_public_url = wx_public_url;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
