/*
 * Serializable account record: numeric id, login and display names, gender, message and identity
 * id.
 */
package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * UserId : 1
     * LoginName : test
     * UserName : 张XX
     * Gender : 男
     * Message : null
     */

    public int UserId;
    public String LoginName;
    public String UserName;
    public String Gender;
    public String Message;
    public String IdentityId;

    @Override
    public String toString() {
        // Joins the fields with no separator and skips Message: UserId 1, LoginName "test" and the
        // rest null give "1testnullnullnull".
        return UserId + LoginName + UserName + Gender + IdentityId;
    }
}
