/*
 * Comment record parsed from the database with Gson and also sent as a request body. A comment
 * with no parent and no reply target is top level. Otherwise parentCommentId names the thread it
 * belongs to, and replyToCommentId with replyToUsername names the comment it answers. childList
 * holds the replies that are loaded for a thread.
 */
package com.dalrolio.timeline.model;

import java.util.ArrayList;

/**
 * A comment of coreData/comment/&lt;id&gt;: top level when parentCommentId and replyToCommentId
 * are empty, otherwise a reply inside the thread of parentCommentId.
 */
public class CommentItem extends BaseModel {
    /**
     * This is not read from the JSON body. CommentUtils.wrap fills it from the snapshot key.
     */
    private String id;
    private String topicId;
    /**
     * It is empty or null for top-level comments. CommentUtils.onCommentMergeChange keeps only
     * items where both this and replyToCommentId are empty.
     */
    private String parentCommentId;
    private String replyToCommentId;
    private String replyToUsername;
    private String createUid;
    private String createUsername;
    private String commentContent;
    private long createTime;
    /**
     * In the optimized comment mode, a top-level comment carries its reply count here, so replies
     * need not be loaded to show it.
     */
    private int commentCount;
    /**
     * It stays null until setChildList is called. Readers must check for null before iterating.
     */
    private ArrayList<CommentItem> childList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getParentCommentId() {
        return parentCommentId;
    }

    public void setParentCommentId(String parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public String getReplyToCommentId() {
        return replyToCommentId;
    }

    public void setReplyToCommentId(String replyToCommentId) {
        this.replyToCommentId = replyToCommentId;
    }

    public String getReplyToUsername() {
        return replyToUsername;
    }

    public String getCreateUid() {
        return createUid;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public void setCreateUsername(String createUsername) {
        this.createUsername = createUsername;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public ArrayList<CommentItem> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<CommentItem> childList) {
        this.childList = childList;
    }
}
