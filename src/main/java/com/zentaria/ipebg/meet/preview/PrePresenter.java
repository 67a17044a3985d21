/*
 * Presenter with no logic of its own, typed to PreView.
 */
package com.zentaria.ipebg.meet.preview;

import com.zentaria.business.mvp.ZentariaPresenter;

public class PrePresenter extends ZentariaPresenter<PreView> {

}
