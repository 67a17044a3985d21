/*
 * Marker view contract for the web screen; it adds nothing to ZentariaView.
 */
package com.zentaria.ipebg.meet.web;

import com.zentaria.business.mvp.ZentariaView;

public interface IWebView extends ZentariaView {
}
