/*
 * Holds file metadata for an upload. Every value, including duration, image height and image
 * width, is a string, so callers must format numbers before setting them. Plain getters and
 * setters wrap the public fields, and nothing is validated.
 */
package com.zentaria.business.bean;

/**
 * 上传文件的说明（comment 字段的 JSON）
 */
public class UploadFileComment {

    /**
     * A free-form string. This class checks no allowed values.
     */
    public String fileType;
    public String duration;
    public String imgHeight;
    public String imgWidth;
    public String videoThumbnailUploadId;

    public UploadFileComment() {
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(String imgWidth) {
        this.imgWidth = imgWidth;
    }

    public String getVideoThumbnailUploadId() {
        return videoThumbnailUploadId;
    }

    public void setVideoThumbnailUploadId(String videoThumbnailUploadId) {
        this.videoThumbnailUploadId = videoThumbnailUploadId;
    }
}
