/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push), which cannot run here (see PushAgent).
 * The answer to PushAgent.register.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}
