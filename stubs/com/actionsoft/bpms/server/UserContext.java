package com.actionsoft.bpms.server;

/**
 * Stand-in for the BPM platform: the signed-in user. Sign-in itself is not rebuilt; the caller
 * names the user.
 */
public class UserContext {
    private final String uid;
    private final String userName;

    public UserContext(String uid, String userName) {
        this.uid = uid;
        this.userName = userName;
    }

    public String getUID() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }
}
