package com.zentaria.appprofile.mark;

import com.zentaria.business.mvp.ZentariaView;

/**
 * View for the rename and profile-edit screen; the presenter reports each save attempt's outcome
 * through showModifyResult.
 */
public interface ChangView extends ZentariaView {
    /**
     * @param success   是否成功
     * @param fieldType 成功字段的类型，1:邮箱 2:部门 3：手机号
     */

    void showModifyResult(boolean success, int fieldType);
}
