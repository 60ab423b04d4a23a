/*
 * Login result: token, login and red packet flags, the user's info and a second user record.
 */
package com.melsania.kuaishipin.bean;

public class UserContainerBean {
    public String token;
    public boolean hasLogin;
    public boolean newUserRedPacket;
    public UserBean userInfo;
    public UserBean upUser;
}
