/*
 * Empty view contract that ContentActivity implements and ContentPresenter binds.
 */
package com.zentaria.appprofile;

import com.zentaria.business.mvp.ZentariaView;

public interface ContentView extends ZentariaView {

}
