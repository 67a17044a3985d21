/*
 * Empty view contract shared by MMPreviewActivity and PDFActivity.
 */
package com.zentaria.ipebg.meet.preview;

import com.zentaria.business.mvp.ZentariaView;

public interface PreView extends ZentariaView {

}
