/*
 * Holds the HTML fragments and format patterns used to build a page: a fixed header and footer,
 * table, row, cell and text-style open tags, and patterns with placeholders meant for
 * String.format. All fields are public and mutable, and each getter returns its field as it
 * currently stands.
 */
package com.telrotro.poi.poi2html.word;

import android.content.Context;

public class BasicSet {
    /**
     * Ends with an open body tag, so it must be written before any content and matched by
     * htmlFooter at the end. The viewport allows zooming from 0.5 to 2.0 times.
     */
    public String htmlHeader = "<!DOCTYPE html>" +
            "<html>" +
            "<head>" +
            "<meta name=\"viewport\" content=\"width=device-width, " +
            "initial-scale=1.0, " +
            "minimum-scale=0.5, " +
            "maximum-scale=2.0, " +
            "user-scalable=yes\" /> " +
            "</head>" +
            "<body>";
    public String htmlFooter = "</body></html>";
    /**
     * With border-collapse, the borders of neighbouring cells draw as one line instead of two;
     * close with tableCloseTag.
     */
    public String tableOpenTag = "<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\">";
    public String tableCloseTag = "</table>";
    public String rowOpenTag = "<tr>";
    public String cellOpenTag = "<td>";
    public String paragraphOpenTag = "<p>";
    public String centerOpenTag = "<center>";
    public String boldOpenTag = "<b>";
    public String underlineOpenTag = "<u>";
    public String italicOpenTag = "<i>";
    /**
     * Takes an int, so String.format with 3 gives <font size="3">; both font patterns close with
     * fontCloseTag.
     */
    public String fontSizeFormat = "<font size=\"%d\">";
    public String fontColorFormat = "<font color=\"%s\">";
    public String fontCloseTag = "</font>";
    /**
     * The placeholder takes a CSS color value, for example #FF0000.
     */
    public String spanColorFormat = "<span style=\"color:%s;\">";
    public String alignRightOpenTag = "<div align=\"right\">";
    /**
     * The placeholder takes the image source; the width is fixed at 300px and the auto height
     * keeps the aspect ratio.
     */
    public String imageFormat = "<img src=\"%s\" width=300px " +
            "height=\"auto\" " +
            "/>";
    public String imagePrefix;

    /**
     * Stores imgDirPath as imagePrefix, which getImagePrefix returns.
     */
    public BasicSet(Context context, String imgDirPath, String htmlName, String imgPrefix) {
        this.imagePrefix = imgDirPath;
    }

    public String getBoldOpenTag() {
        return boldOpenTag;
    }

    public String getCenterOpenTag() {
        return centerOpenTag;
    }

    public String getCellOpenTag() {
        return cellOpenTag;
    }

    public String getAlignRightOpenTag() {
        return alignRightOpenTag;
    }

    public String getImagePrefix() {
        return imagePrefix;
    }

    public String getFontColorFormat() {
        return fontColorFormat;
    }

    public String getFontCloseTag() {
        return fontCloseTag;
    }

    public String getFontSizeFormat() {
        return fontSizeFormat;
    }

    public String getHtmlHeader() {
        return htmlHeader;
    }

    public String getHtmlFooter() {
        return htmlFooter;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public String getItalicOpenTag() {
        return italicOpenTag;
    }

    public String getParagraphOpenTag() {
        return paragraphOpenTag;
    }

    public String getRowOpenTag() {
        return rowOpenTag;
    }

    public String getSpanColorFormat() {
        return spanColorFormat;
    }

    public String getTableOpenTag() {
        return tableOpenTag;
    }

    public String getTableCloseTag() {
        return tableCloseTag;
    }

    public String getUnderlineOpenTag() {
        return underlineOpenTag;
    }

}
