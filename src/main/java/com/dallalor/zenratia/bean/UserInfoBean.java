/*
 * Holds a user's profile, account and enrollment fields, including token and userCode. Several
 * flags are Integer instead of int, so they stay null when not set and must be checked before
 * unboxing into an int.
 */
package com.dallalor.zenratia.bean;

public class UserInfoBean {

    public String ID;
    public String userID;
    public String userCode;
    public String token;
    public String nickname;
    public String fullname;
    public String avatar;
    public String mobile;
    public String sexName;
    public String QQ;
    public Integer ifAdd;
    public String examYear;

    public String enrollProvinceIDName;
    public Integer cancel;
    public String email;
    public Integer examYearStatus;
    public Integer authentication;
    public String enrollProvinceID;
    public String firstReserveStr;

    public String enrollSchoolID;
    public String enrollType;
    public String enrollTypeName;
    public Integer isAdmin;
    public String schoolName;
    public String snapshot;
    public String unionid;
    public String sex;
    public String customerID;
}
