/*
 * Plain bean pairing an ID with a stored message count; both are boxed Longs, so either may be
 * null, and the no-argument constructor leaves both null.
 */
package com.galsadex.mworkstation.entity.chat;

/**
 * 每个急救上次加载列表时服务器的消息数，用来算出新的未读数
 */
public class UnReadMessages {
    private Long ID;
    private Long messages;

    public UnReadMessages() {
    }

    public UnReadMessages(Long ID, Long messages) {
        this.ID = ID;
        this.messages = messages;
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public Long getMessages() {
        return messages;
    }

    public void setMessages(Long messages) {
        this.messages = messages;
    }
}
