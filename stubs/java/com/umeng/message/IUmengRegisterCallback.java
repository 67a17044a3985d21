// Stand-in for Umeng push (com.umeng.umsdk:push), not served by Maven Central: registration result callback.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}
