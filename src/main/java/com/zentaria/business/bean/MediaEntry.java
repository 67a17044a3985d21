/*
 * Models one image or video entry for preview, and can be written to a Parcel. It can carry the
 * originating MsgBean together with a thumbnail, a local file path and a remote URL. Writing and
 * reading use one fixed order: type, thumbnail, the nested message, local path, then URL.
 */
package com.zentaria.business.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 预览的图片或视频；type 0 图片，1 视频
 */
public class MediaEntry implements Parcelable {

    public int type;
    public String thumbnail;
    public MsgBean msgBean;
    public String mediaLocalPath;
    public String mediaUrl;

    public MediaEntry() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public MsgBean getMsgBean() {
        return msgBean;
    }

    public void setMsgBean(MsgBean msgBean) {
        this.msgBean = msgBean;
    }

    public String getMediaLocalPath() {
        return mediaLocalPath;
    }

    public void setMediaLocalPath(String mediaLocalPath) {
        this.mediaLocalPath = mediaLocalPath;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(thumbnail);
        // writeParcelable also records the nested message's class name. A null msgBean is written
        // as null and read back as null.
        dest.writeParcelable(msgBean, flags);
        dest.writeString(mediaLocalPath);
        dest.writeString(mediaUrl);
    }

    /**
     * Reads in exactly the order the fields are written. A new field must be added at the same
     * position in both methods, or every later field is read from the wrong slot.
     */
    protected MediaEntry(Parcel in) {
        type = in.readInt();
        thumbnail = in.readString();
        // MsgBean's class loader is needed to resolve the class name recorded by writeParcelable.
        msgBean = in.readParcelable(MsgBean.class.getClassLoader());
        mediaLocalPath = in.readString();
        mediaUrl = in.readString();
    }

    public static final Creator<MediaEntry> CREATOR = new Creator<MediaEntry>() {
        @Override
        public MediaEntry createFromParcel(Parcel in) {
            return new MediaEntry(in);
        }

        @Override
        public MediaEntry[] newArray(int size) {
            return new MediaEntry[size];
        }
    };
}
