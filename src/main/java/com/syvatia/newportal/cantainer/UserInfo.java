/*
 * Collects string constants: two session attribute keys and a set of dotted user.* keys that name
 * individual user attributes. The interface declares no methods, so it carries only these names
 * and no behaviour.
 */
package com.syvatia.newportal.cantainer;


public interface UserInfo {
    /**
     * Session attribute names for the user info and user preference objects.
     */
    String USER_INFO_SESSION_KEY = "USER_INFO";
    String USER_PREFERENCES_SESSION_KEY = "USER_PREFERENCES";
    /**
     * Each key from here down is a plain string in dotted user.* form, e.g. user.name.given; the
     * nickname key keeps its mixed case, user.name.nickName.
     */
    String USER_INFO_KEY_USER_ID = "user.id";
    String USER_INFO_KEY_USER_BDATE = "user.bdate";
    String USER_INFO_KEY_USER_GENDER = "user.gender";
    String USER_INFO_KEY_USER_EMPLOYER = "user.employer";
    String USER_INFO_KEY_USER_DEPARTMENT = "user.department";
    String USER_INFO_KEY_USER_JOBTITLE = "user.jobtitle";
    String USER_INFO_KEY_USER_NAME_PREFIX = "user.name.prefix";
    String USER_INFO_KEY_USER_NAME_GIVEN = "user.name.given";
    String USER_INFO_KEY_USER_NAME_FAMILY = "user.name.family";
    String USER_INFO_KEY_USER_NAME_MIDDLE = "user.name.middle";
    String USER_INFO_KEY_USER_NAME_SUFFIX = "user.name.suffix";
    String USER_INFO_KEY_USER_NAME_NICKNAME = "user.name.nickName";
    String USER_INFO_KEY_USER_HOME_INFO_ONLINE_EMAIL = "user.home-info.online.email";
}
