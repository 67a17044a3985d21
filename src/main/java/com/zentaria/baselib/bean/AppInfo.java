/*
 * Holds the description of one app entry as public fields with matching getters and setters, and
 * moves it between components in three ways. writeToParcel and the Parcel constructor pass
 * nineteen fields through an Android Parcel in one fixed order, and CREATOR is the hook the
 * platform uses to rebuild instances. toJson emits only four fields as a JSON string, and
 * toNewAppInfo builds a fresh instance from most of the fields. The item type reported to
 * MultiItemEntity is the typeItem field.
 */
package com.zentaria.baselib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxcoon.view.entity.MultiItemEntity;

import org.json.JSONObject;

public class AppInfo implements Parcelable, MultiItemEntity {

    public String appCode;
    public String appType;
    public String name;
    public String link;
    public String createTime;
    public String version;
    public String enabled;
    public String serviceType;
    public String icon;
    public String author;
    public String device;
    public String creator;
    public String spoon;
    public String peckage;
    public String entry;
    public String md5;
    /**
     * Returned by both getItemType and getTypeItem; it is 0 when never set.
     */
    public int typeItem;
    public int isAdd;
    public String size;
    /**
     * deployTime, relation, matchExpress and isCommon are not written to the Parcel, so an
     * instance rebuilt from one has them null and 0.
     */
    public Object deployTime;
    public Object relation;
    public Object matchExpress;
    public int isCommon;

    /**
     * Leaves every field at its default, null for references and 0 for ints; toNewAppInfo starts
     * from this state.
     */
    public AppInfo() {
    }

    public String getAppCode() {
        return appCode;
    }

    public String getAppType() {
        return appType;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public Object getDeployTime() {
        return deployTime;
    }

    public String getDevice() {
        return device;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getEntry() {
        return entry;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public int getIsCommon() {
        return isCommon;
    }

    /**
     * Reports typeItem as the MultiItemEntity item type, so setTypeItem also changes this result.
     */
    @Override
    public int getItemType() {
        return typeItem;
    }

    public String getLink() {
        return link;
    }

    public Object getMatchExpress() {
        return matchExpress;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getPeckage() {
        return peckage;
    }

    public Object getRelation() {
        return relation;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSize() {
        return size;
    }

    public String getSpoon() {
        return spoon;
    }

    public int getTypeItem() {
        return typeItem;
    }

    public String getVersion() {
        return version;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDeployTime(Object deployTime) {
        this.deployTime = deployTime;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }

    public void setIsCommon(int isCommon) {
        this.isCommon = isCommon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMatchExpress(Object matchExpress) {
        this.matchExpress = matchExpress;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeckage(String peckage) {
        this.peckage = peckage;
    }

    public void setRelation(Object relation) {
        this.relation = relation;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSpoon(String spoon) {
        this.spoon = spoon;
    }

    public void setTypeItem(int typeItem) {
        this.typeItem = typeItem;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appCode);
        dest.writeString(appType);
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(createTime);
        dest.writeString(version);
        dest.writeString(enabled);
        dest.writeString(serviceType);
        dest.writeString(icon);
        dest.writeString(author);
        dest.writeString(device);
        dest.writeString(creator);
        dest.writeString(spoon);
        dest.writeString(peckage);
        dest.writeString(entry);
        dest.writeString(md5);
        dest.writeInt(typeItem);
        dest.writeInt(isAdd);
        dest.writeString(size);
    }

    /**
     * Static field required by Parcelable; the platform calls createFromParcel to rebuild an
     * AppInfo and newArray to make typed arrays.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {

        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * Reads in the same order writeToParcel wrote: sixteen strings, then typeItem and isAdd, then
     * size. Fields not in the parcel keep their defaults.
     */
    public AppInfo(Parcel p) {
        appCode = p.readString();
        appType = p.readString();
        name = p.readString();
        link = p.readString();
        createTime = p.readString();
        version = p.readString();
        enabled = p.readString();
        serviceType = p.readString();
        icon = p.readString();
        author = p.readString();
        device = p.readString();
        creator = p.readString();
        spoon = p.readString();
        peckage = p.readString();
        entry = p.readString();
        md5 = p.readString();
        typeItem = p.readInt();
        isAdd = p.readInt();
        size = p.readString();
    }

    /**
     * Android's JSONObject drops a key whose value is null, so an unset field is left out rather
     * than written as null. Any exception is printed and the method returns null, so callers must
     * handle a null result.
     */
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("peckage", peckage);
            jsonObject.put("entry", entry);
            jsonObject.put("link", link);
            jsonObject.put("md5", md5);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies every field except createTime, enabled, creator and deployTime, which stay null in
     * the result. matchExpress and relation are assigned by reference, so the copy shares those
     * objects with this instance.
     */
    public AppInfo toNewAppInfo() {
        AppInfo appInfo = new AppInfo();
        appInfo.setIsCommon(isCommon);
        appInfo.setLink(link);
        appInfo.setIsAdd(isAdd);
        appInfo.setName(name);
        appInfo.setAppCode(appCode);
        appInfo.setAppType(appType);
        appInfo.setAuthor(author);
        appInfo.setSize(size);
        appInfo.setMatchExpress(matchExpress);
        appInfo.setRelation(relation);
        appInfo.setServiceType(serviceType);
        appInfo.setIcon(icon);
        appInfo.setVersion(version);
        appInfo.setDevice(device);
        appInfo.setSpoon(spoon);
        appInfo.setPeckage(peckage);
        appInfo.setEntry(entry);
        appInfo.setMd5(md5);
        appInfo.setTypeItem(typeItem);
        return appInfo;
    }
}
