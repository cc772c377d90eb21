// Stand-in for the Agora RTC SDK 3.x, io.agora.rtc (not served by any registry here): only the members this app calls.
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;

    public UserInfo() {
    }
}
