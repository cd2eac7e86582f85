/*
 * Plain holder for a signed-in user's platform profile; LoginActivity sends it to the server and
 * stores nickName and profilePic once the server accepts.
 */
package com.galvinex.solat.account.login;

public class UserInfo {

    public String id;
    public String email;
    public String nickName;
    public String profilePic;
    public String mobileNo;

    public UserInfo(String id, String email, String nickName, String profilePic, String mobileNo) {
        this.id = id;
        this.email = email;
        this.nickName = nickName;
        this.profilePic = profilePic;
        this.mobileNo = mobileNo;
    }

}
