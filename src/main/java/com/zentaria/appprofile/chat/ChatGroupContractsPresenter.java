/*
 * Backs the group picker screen: it loads and sorts the friend list, filters contacts for search,
 * asks the server to create groups and add members, and forwards messages. Each outcome is
 * reported through ChatGroupContractsView callbacks, and every callback first checks that the view
 * is still attached. A server reply counts as success only when its result field equals "true";
 * otherwise its message is passed to onError. Filtering and message sending run as
 * ZentariaThreadExecutor tasks, while exchanges with other modules go through
 * ARouterUtils.requestData using string action names.
 */
package com.zentaria.appprofile.chat;

import android.text.TextUtils;

import com.zentaria.appprofile.R;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.SendTextBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.JanToFanUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.views.sortlistview.CharacterParser;
import com.zentaria.common.views.sortlistview.PinyinComparator;
import com.zentaria.common.views.sortlistview.SortModel;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.BaseResultBean;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatGroupContractsPresenter extends ZentariaPresenter<ChatGroupContractsView> {

    /**
     * Shared parser, used both to build sort letters and to match search input against names.
     */
    public CharacterParser characterParser;
    /**
     * Orders SortModel lists by sort letter; applied after loading and again after filtering.
     */
    public PinyinComparator pinyinComparator;

    public ChatGroupContractsPresenter() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    /**
     * Fetches friends grouped by category and flattens every group's children into one list, which
     * is then converted and sorted. Any entry whose userNo contains the jui_config string has its
     * number and name saved in SPUtils under XIAOHUINO and XIAOHUINAME, and is dropped from the
     * list shown.
     */
    public void loadFriendList() {
        ARouterUtils.requestData("FriendListAction", null,
                (OnDataResultListener<List<GroupBean>>) list -> {
                    List<UserEntityInfo> dataList = new ArrayList<>();
                    for (GroupBean groupBean : list) {
                        dataList.addAll(groupBean.getChildList());
                    }
                    List<SortModel> sortModels = toSortModels(dataList);
                    Collections.sort(sortModels, pinyinComparator);
                    for (int i = 0; i < sortModels.size(); i++) {
                        if (sortModels.get(i).getUserNo().contains(mContext.getString(R.string.jui_config))) {
                            SortModel sortModel = sortModels.get(i);
                            SPUtils.getInstance(GlobalesAppUtil.appContext)
                                    .putString("XIAOHUINO", sortModel.getUserNo());
                            SPUtils.getInstance(GlobalesAppUtil.appContext)
                                    .putString("XIAOHUINAME", sortModel.getUserName());
                            sortModels.remove(sortModel);
                        }
                    }
                    // The request is asynchronous, so the view may be gone by the time the list
                    // arrives.
                    if (isViewAttached() && getView() != null) {
                        getView().showFriendList(sortModels);
                    }
                });

    }

    /**
     * Maps each user to a SortModel with a display name, an unchecked state and a one-character
     * sort letter. Its position is the index in the input list, before any sorting.
     */
    public final List<SortModel> toSortModels(List<UserEntityInfo> entityInfoData) {
        List<SortModel> sortModels = new ArrayList<>();

        for (int i = 0; i < entityInfoData.size(); i++) {
            SortModel sortModel = new SortModel();
            UserEntityInfo data = entityInfoData.get(i);
            String userNick = data.getUserNick();//昵称
            String userName = data.getUsername();//名称-username

            sortModel.setUserName(userName);
            sortModel.setUserNick(userNick);
            sortModel.setUserNo(data.getUserNO());
            sortModel.setHeadImage(data.getHeadimgStr());
            // The display name comes from UserNameUtil using username and nickname, then passes
            // through JanToFanUtils.convert.
            String userShowName = UserNameUtil.resolveUserName(userName, userNick);
            userShowName = JanToFanUtils.convert(userShowName);
            sortModel.setShowName(userShowName);
            sortModel.setPosition(i);
            sortModel.setChecked(false);
            sortModel.setUserId(data.getUserId());
            sortModel.setGroupName(data.getGroupName());
            String showName = userShowName;
            // Only the first character of the display name is turned into pinyin.
            if (showName.length() > 1) {
                showName = showName.substring(0, 1);
            }
            // 汉字转换成拼音
            String pinyin = characterParser.toPinyin(showName);
            // Keeps only the first pinyin letter: a first character whose pinyin is "zhang" yields
            // "z", which is uppercased to "Z" below.
            if (pinyin.length() > 1) {
                pinyin = pinyin.substring(0, 1);
            }

            // 正则表达式，判断首字母是否是英文字母
            String sortString = pinyin.toUpperCase();
            // Anything that does not reduce to a single letter A–Z is grouped under "#".
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            sortModels.add(sortModel);
        }
        return sortModels;
    }

    /**
     * Filters on an executor task and returns the result, sorted, through showSearchResult. An
     * empty input returns every model.
     */
    public void filterContacts(final String input, List<SortModel> sortModels) {
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            List<SortModel> contacts = new ArrayList<>();
            if (TextUtils.isEmpty(input)) {
                contacts.addAll(sortModels);
            } else {
                //过滤出名称或工号含有搜索字段的联系人
                for (SortModel model : sortModels) {
                    // Falls back to getFallbackName when the name is empty.
                    String name = model.getName();
                    if (TextUtil.isEmpty(name)) {
                        name = model.getFallbackName();
                    }
                    String userNo = model.getUserNo();
                    // A model matches when its name contains the input or the name's pinyin starts
                    // with it; the userNo is tested the same way below. The input is compared
                    // exactly as given.
                    if (name.contains(input) || characterParser.toPinyin(name)
                            .startsWith(input)) {
                        // The indexOf check stops a model that matches by both name and number
                        // from being added twice.
                        if (contacts.indexOf(model) == -1) {
                            contacts.add(model);
                        }
                    }
                    if (userNo.contains(input) || characterParser.toPinyin(userNo)
                            .startsWith(input)) {
                        if (contacts.indexOf(model) == -1) {
                            contacts.add(model);
                        }
                    }
                }
            }
            Collections.sort(contacts, pinyinComparator);
            if (isViewAttached() && getView() != null) {
                getView().showSearchResult(contacts);
            }
        });
    }

    /**
     * First step of group creation. On success the whole result goes to onGroupCreated, whose
     * message carries the new group id.
     */
    public void createGroup(String action, String username, String groupName) {
        ZentariaHttpClient.getInstance()
                .getAppClient()
                .createGroup(action, username, groupName, new OnAppResultListener<BaseResultBean<String>>() {
                    @Override
                    public void onSuccess(BaseResultBean<String> result) {
                        if (result.getResult()
                                .equals("true")) {
                            if (isViewAttached() && getView() != null) {
                                getView().onGroupCreated(result);
                            }
                        } else {
                            if (isViewAttached() && getView() != null) {
                                getView().onError("創建群聊失敗，" + result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String description = ErrorHandler.describeError(e);
                        if (isViewAttached() && getView() != null) {
                            getView().onError("創建群聊:" + description);
                        }
                    }
                });
    }

    /**
     * Adds the ';'-separated member ids to groupId. Success is reported as onAddFinished(true);
     * failure goes only through onError.
     */
    public void addAccountToGroup(String action, String groupId, String accountId) {
        ZentariaHttpClient.getInstance()
                .getAppClient()
                .addGroupAccount(action, groupId, accountId, new OnAppResultListener<BaseResultBean<String>>() {
                    @Override
                    public void onSuccess(BaseResultBean<String> result) {
                        if (result.getResult()
                                .equals("true")) {
                            if (isViewAttached() && getView() != null) {
                                getView().onAddFinished(true);
                            }
                        } else {
                            if (isViewAttached() && getView() != null) {
                                getView().onError("添加用戶失敗，" + result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String description = ErrorHandler.describeError(e);
                        if (isViewAttached() && getView() != null) {
                            getView().onError("添加用戶:" + description);
                        }
                    }
                });
    }

    /**
     * Schedules one send per person and message pair, so 3 people and 2 messages give 6 tasks. It
     * then calls closeWithResult at once, without waiting for those tasks.
     */
    public void sendMessages(List<SortModel> datas, List<MsgBean> msgList) {

        for (int j = 0; j < datas.size(); j++) {
            for (int i = 0; i < msgList.size(); i++) {
                this.sendMessageToMember(msgList.get(i), datas.get(j));
            }
        }
        if (isViewAttached() && getView() != null) {
            getView().closeWithResult();
        }
    }

    public final void sendMessageToMember(MsgBean msg, SortModel friend) {
        // Each send is its own executor task. The text first goes through the
        // "SendTextActionByXmpp" action. A non-empty reply triggers "SendTextAction" with the same
        // data, while an empty or null reply shows the send failure message.
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            SendTextBean data = new SendTextBean();
            data.content = msg.getContent();
            data.userNo = friend.getUserNo();
            data.msgBean = msg;
            data.sortModel = friend;
            ARouterUtils.requestData("SendTextActionByXmpp", data, (OnDataResultListener<String>) result -> {
                if (!TextUtils.isEmpty(result)) {
                    ARouterUtils.requestData("SendTextAction", data, result1 -> {
                    });
                } else {
                    if (isViewAttached() && getView() != null) {
                        getView().showSendFailure();
                    }
                }
            });
        });
    }

    public void fetchGroupInfo(String groupId, String groupName) {
        // Looks the group up by id only. When the server confirms and returns data, a GroupBean is
        // saved through "SaveGroupInfo", using the id and name passed in rather than values from
        // the reply.
        ZentariaHttpClient.getInstance().getAppClient().requestGroupInfo("getGroupInfo",
                null,
                null,
                groupId,
                null, new OnAppResultListener<BaseResultBean<CharGroupBean>>() {
                    @Override
                    public void onSuccess(BaseResultBean<CharGroupBean> result) {
                        if (result.getResult()
                                .equals("true")) {
                            CharGroupBean data = result.getMsg();
                            if (data == null) {
                                return;
                            }
                            GroupBean groupBean = new GroupBean();
                            groupBean.setGroupId(groupId);
                            groupBean.setGroupName(groupName);
                            ARouterUtils.requestData("SaveGroupInfo", groupBean, result1 -> {
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
