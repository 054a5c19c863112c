package com.drabetro.cloud.listener;

/**
 * Where a login was started from. Passed to LoginActivity as the Serializable extra "LoginType" and
 * handed back in LoginAccountEntity, so the screen that asked can resume its action.
 */
public enum LoginType {
    LOGIN, JSSDK, REPLYCOMMENT, MYCOMMENT, MYBUDING, MYEXCHANGE, GOODDETAIL, ADDNEWSBROKE,
    MYNEWSBROKE, ADDCONSULT, MYCONSULT, CONSULTDETAIL, PLATFORMMAIN, PLATFORMDETAIL, PLATFORMLIST,
    MYSUBSCRYBEPLATFORM, PLATFORMMYQA, PLATFORMHOMEMYQA, PLATFORMHOMEPUTQA
}
