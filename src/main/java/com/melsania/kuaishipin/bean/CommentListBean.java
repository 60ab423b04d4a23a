/*
 * A page of comments.
 */
package com.melsania.kuaishipin.bean;

import java.util.List;

public class CommentListBean {
    public List<CommentBean> comments;
}
