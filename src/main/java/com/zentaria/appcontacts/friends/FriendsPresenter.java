/*
 * Builds and searches the sorted contact list for FriendsView. loadContacts flattens the children
 * of every group and turns each user into a SortModel with a display name and an index letter. It
 * sorts them with PinyinComparator, moves the contact matching R.string.jui_config to the front,
 * and then calls showContacts. filterContacts matches a keyword against name, pinyin and user
 * number. Both run on the shared executor, so the view receives lists off the main thread.
 */
package com.zentaria.appcontacts.friends;

import android.text.TextUtils;

import com.zentaria.appcontacts.R;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.JanToFanUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.views.sortlistview.CharacterParser;
import com.zentaria.common.views.sortlistview.PinyinComparator;
import com.zentaria.common.views.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendsPresenter extends ZentariaPresenter<FriendsView> {

    public CharacterParser characterParser;
    public PinyinComparator pinyinComparator;

    public FriendsPresenter() {
        this.characterParser = CharacterParser.getInstance();
        this.pinyinComparator = new PinyinComparator();
    }

    /**
     * Creates one SortModel per user, in input order, and setIndex records that order before any
     * sorting. Note the locals: username holds the nick and no holds the username.
     */
    public final List<SortModel> buildSortModels(List<UserEntityInfo> users) {
        List<SortModel> contacts = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            SortModel sortModel = new SortModel();
            UserEntityInfo user = users.get(i);
            String username = user.getUserNick();
            String no = user.getUsername();
            sortModel.setUsername(no);
            sortModel.setUserNick(username);
            sortModel.setUserNo(user.getUserNO());
            sortModel.setHeadImg(user.getHeadimgStr());
            // The display name, resolved from username and nick and passed through
            // JanToFanUtils.fanToJan, becomes the stored name used for the index letter and later
            // for searching.
            String strName = JanToFanUtils.fanToJan(UserNameUtil.resolveUserName(no, username));
            sortModel.setName(strName);
            sortModel.setIndex(i);
            // 添加用户ID
            sortModel.setUserId(user.getUserId());
            // 添加部门名称
            sortModel.setGroupName(user.getGroupName());
            // 汉字转换成汉语拼音首字母
            if (strName.length() > 1) {
                strName = strName.substring(0, 1);
            }
            // The letter comes from the pinyin of the first character only; for example, a pinyin
            // of "zhang" is cut to "z" and upper-cased to "Z".
            String pinyin = characterParser.toPinyin(strName);
            if (pinyin.length() > 1) {
                pinyin = pinyin.substring(0, 1);
            }
            String sortString = pinyin.toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                // Any first letter outside A to Z, such as a digit, files the contact under "#".
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            contacts.add(sortModel);
        }
        return contacts;
    }

    public void loadContacts(List<GroupBean> groups) {

        ZentariaThreadExecutor.getExecutor().execute(() -> {
            List<UserEntityInfo> users = new ArrayList<>();
            // Users are appended group by group, so a user in two groups appears twice.
            for (GroupBean g : groups) {
                users.addAll(g.getChildList());
            }
            List<SortModel> sortModels = buildSortModels(users);
            // 根据a-z进行排序源数据
            Collections.sort(sortModels, pinyinComparator);

            // 放置小惠在首位
            for (int i = 0 ; i< sortModels.size(); i++){
                // The contact whose user number contains the R.string.jui_config text is moved to
                // index 0, and its user number and username are saved under two SPUtils keys.
                if(sortModels.get(i).getUserNo().contains(mContext.getString(R.string.jui_config))){
                    SortModel temp = sortModels.get(i);
                    SPUtils.getInstance(GlobalesAppUtil.appContext).putString("XIAOHUINO",temp.getUserNo());
                    SPUtils.getInstance(GlobalesAppUtil.appContext).putString("XIAOHUINAME",temp.getUsername());
                    sortModels.remove(temp);
                    sortModels.add(0, temp);
                }
            }

            if (getView() != null && isViewAttached()) {
                getView().showContacts(sortModels);
            }
        });
    }

    public void filterContacts(String keyWord, List<SortModel> sortModels){
            ZentariaThreadExecutor.getExecutor().execute(() -> {
                List<SortModel> results = new ArrayList<>();
                // An empty or null keyword restores the full list through showContacts rather than
                // showSearchResult.
                if (TextUtils.isEmpty(keyWord)){
                    if (getView() != null && isViewAttached()){
                        getView().showContacts(sortModels);
                    }
                }else {
                    results.clear();
                    for (SortModel sm : sortModels) {
                        boolean added = false;
                        String name = sm.getName();
                        // Names containing Chinese are compared after JanToFanUtils.janToFan,
                        // while the pinyin check always uses the stored name. The keyword is used
                        // as given and is case-sensitive.
                        if (TextUtil.containsChinese(sm.getName())) {
                            name = JanToFanUtils.janToFan(name);
                        }
                        String no = sm.getUserNo();
                        // Matches the traditional-form name, the pinyin of the stored simplified
                        // name, or the user number; the added flag keeps a contact from being
                        // listed twice.
                        if (name.contains(keyWord)
                                || characterParser.toPinyin(sm.getName()).contains(keyWord)) {
                            results.add(sm);
                            added = true;
                        }

                        if (no.contains(keyWord)) {
                            if (!added) {
                                results.add(sm);
                            }
                        }
                    }
                    // 根据a-z进行排序
                    Collections.sort(results, pinyinComparator);

                    if (getView() != null && isViewAttached()){
                        getView().showSearchResult(results);
                    }

                }

            });
    }

}
