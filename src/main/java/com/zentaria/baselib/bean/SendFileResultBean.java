/*
 * Plain data holder with no logic. It keeps top-level image height and width strings and a nested
 * RecordBean with the per-file details, each reachable both as public fields and through getters
 * and setters. Reads and writes go straight to the fields, so the getters and the fields always
 * agree.
 */
package com.zentaria.baselib.bean;

public class SendFileResultBean {

    /**
     * Image dimensions are kept as strings, not numbers, so callers must parse them. They are
     * separate from the fields with the same names inside RecordBean, and nothing here keeps the
     * two in step.
     */
    public String imageHeight;
    public String imageWidth;
    /**
     * Null until setRecord is called, so callers must check it before reading record details.
     */
    public RecordBean record;

    public String getImageHeight() {
        return imageHeight;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public RecordBean getRecord() {
        return record;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setRecord(RecordBean record) {
        this.record = record;
    }

    /**
     * Static nested class, so it can be created without an outer SendFileResultBean instance.
     */
    public static class RecordBean {

        public String comment;
        public String fileName;
        public String fileNameGenerated;
        public String filePath;
        /**
         * Held as an int, so the largest size it can store is Integer.MAX_VALUE bytes, about 2
         * GiB.
         */
        public int fileSizeInBytes;
        public String fromUserName;
        public String imageHeight;
        public String imageWidth;
        /**
         * The three boolean flags are false when never set.
         */
        public boolean successUploadFile;
        public boolean toUserIsGroup;
        public String toUserName;
        public String transferUploadId;
        public boolean valid;
        /**
         * Starts as an empty string rather than null, unlike the other String fields, so
         * getWhichClient returns "" until set. setWhichClient(null) still makes it null.
         */
        public String whichClient = "";

        public String getComment() {
            return comment;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileNameGenerated() {
            return fileNameGenerated;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getFileSizeInBytes() {
            return fileSizeInBytes;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public String getImageHeight() {
            return imageHeight;
        }

        public String getImageWidth() {
            return imageWidth;
        }

        public String getToUserName() {
            return toUserName;
        }

        public String getTransferUploadId() {
            return transferUploadId;
        }

        public String getWhichClient() {
            return whichClient;
        }

        public boolean isSuccessUploadFile() {
            return successUploadFile;
        }

        public boolean isToUserIsGroup() {
            return toUserIsGroup;
        }

        public boolean isValid() {
            return valid;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileNameGenerated(String fileNameGenerated) {
            this.fileNameGenerated = fileNameGenerated;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setFileSizeInBytes(int fileSizeInBytes) {
            this.fileSizeInBytes = fileSizeInBytes;
        }

        public void setFromUserName(String fromUserName) {
            this.fromUserName = fromUserName;
        }

        public void setImageHeight(String imageHeight) {
            this.imageHeight = imageHeight;
        }

        public void setImageWidth(String imageWidth) {
            this.imageWidth = imageWidth;
        }

        public void setSuccessUploadFile(boolean successUploadFile) {
            this.successUploadFile = successUploadFile;
        }

        public void setToUserIsGroup(boolean toUserIsGroup) {
            this.toUserIsGroup = toUserIsGroup;
        }

        public void setToUserName(String toUserName) {
            this.toUserName = toUserName;
        }

        public void setTransferUploadId(String transferUploadId) {
            this.transferUploadId = transferUploadId;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public void setWhichClient(String whichClient) {
            this.whichClient = whichClient;
        }
    }
}
