/*
 * Sends edits made on the change screen and reports the outcome to the attached ChangView.
 * changeUserName hands a ChangeUserName bean to the "ChangeUserNameAction" router handler and
 * treats any non-empty reply as success. updateProfileField posts a single profile field through
 * the app HTTP client and caches it in preferences when the server accepts it. Every view call is
 * guarded by getView() and isViewAttached(), so a result that arrives after the view is gone is
 * dropped.
 */
package com.zentaria.appprofile.mark;

import android.text.TextUtils;

import com.zentaria.appprofile.R;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.ChangeUserName;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;

public class ChangePresenter extends ZentariaPresenter<ChangView> {
    /**
     * 修改备注
     *
     * @param nickName    新的昵称
     * @param type        类型
     * @param nickNameId  昵称Id
     * @param groupName   组名
     */
    public void changeUserName(final String nickName, String type, final String nickNameId, final String groupName) {
        // An empty name stops here with a toast; no request is made and showModifyResult is not
        // called.
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.showShortToast(mContext.getString(R.string.input_name));
            return;
        }
        final ChangeUserName bean = new ChangeUserName();
        bean.nickName = nickName;
        bean.nickNameId = nickNameId;
        bean.groupName = groupName;
        // The group is not changed by this presenter, so the old and new group names carry the
        // same value.
        bean.beforeGroupName = groupName;
        bean.isChangeSelf = false;
        // type must be non-null, because equals is called on it; only the exact value "me" takes
        // the self branch.
        if (type.equals("me")) {//如果是自己
            bean.isChangeSelf = true;
            // The reply string is the outcome: null or empty means failure, anything else success.
            // fieldType 0 is passed because no profile field is involved.
            ARouterUtils.requestData("ChangeUserNameAction", bean, (OnDataResultListener<String>) data -> {
                if (TextUtils.isEmpty(data)) {
                    if (getView() != null && isViewAttached()) {
                        getView().showModifyResult(false, 0);
                    }
                } else {
                    if (getView() != null && isViewAttached()) {
                        getView().showModifyResult(true, 0);
                    }
                    // The reply is cached as "userName", not the typed nickName, and it is written
                    // even if the view has already detached.
                    PreferencesUtils.putStringPref(mContext, "userName", data);
                }
            });

        } else {
            ARouterUtils.requestData("ChangeUserNameAction", bean, (OnDataResultListener<String>) data -> {
                if (TextUtils.isEmpty(data)) {
                    if (getView() != null && isViewAttached()) {
                        getView().showModifyResult(false, 0);
                    }
                } else {
                    // After a successful rename of someone else, "UpdateUserNameAction" is fired
                    // with the same bean and no listener, so its outcome is never reported and
                    // success is shown straight away.
                    ARouterUtils.requestData("UpdateUserNameAction", bean, null);
                    if (getView() != null && isViewAttached()) {
                        getView().showModifyResult(true, 0);
                    }
                }
            });
        }
    }

    /**
     * 修改个人资料(邮箱，部门，电话)
     *
     * @param userId    用户ID
     * @param fieldType 1:邮箱 2:部门 3：手机号
     * @param value     要修改的字段
     */

    public void updateProfileField(final String userId, int fieldType, final String value) {
        // An empty value returns silently: no dialog, no request and no callback to the view.
        if (TextUtil.isEmpty(value)) {
            return;
        }

        final int finalFieldType = fieldType;
        if (getView() != null && isViewAttached()) {
            getView().showDialog();
        }
        // Only the field chosen by fieldType is set, and the other two go to updateProfile as
        // null. A fieldType outside 1 to 3 sends all three as null.
        final ChangeProfileInfo info = new ChangeProfileInfo();
        switch (fieldType) {
            case 1:
                info.email = value;
                break;
            case 2:
                info.department = value;
                break;
            case 3:
                info.contacts = value;
                break;
            default:
                break;
        }
        ZentariaHttpClient.getInstance().getAppClient().updateProfile(userId, info.email, info.department, info.contacts, new OnAppResultListener<HttpResult>() {

            @Override
            public void onSuccess(HttpResult data) {
                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();
                    // Success means the server code is exactly "0"; any other code, including
                    // null, counts as failure.
                    boolean result = "0".equals(data.getCode());
                    if (result) {
                        // On success the value is cached per user and field. For example, userId
                        // "u7" with fieldType 2 gives the key "userName:u7:department". These
                        // writes sit inside the view check, so nothing is cached if the view is
                        // gone.
                        if (finalFieldType == 1) {
                            PreferencesUtils.putStringPref(mContext, "userName:" + userId + ":email", value);

                        } else if (finalFieldType == 2) {
                            PreferencesUtils.putStringPref(mContext, "userName:" + userId + ":department", value);
                        } else if (finalFieldType == 3) {
                            PreferencesUtils.putStringPref(mContext, "userName:" + userId + ":contacts", value);
                        }

                    }
                    // The view receives the original fieldType on both success and failure.
                    getView().showModifyResult(result, finalFieldType);

                }
            }

            @Override
            public void onError(Throwable e) {
                // On error the dialog is closed and the described error is toasted;
                // showModifyResult is not called.
                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();
                    ToastUtil.showShortToast(ErrorHandler.describeError(e));
                }
            }
        });
    }

    /**
     * Request values for updateProfile; updateProfileField fills at most one of them per call.
     */
    public static class ChangeProfileInfo {
        public String department; // 部门
        public String contacts;  //联系方式
        public String email;  //员工邮件


    }
}
