/*
 * One comment with its author, text, like count and the current user's like state.
 */
package com.melsania.kuaishipin.bean;

public class CommentBean {
    public String avatar;
    public String nickname;
    public String text;
    public String diggCount;
    public boolean digg;
}
