/*
 * Empty view contract implemented by MeFragment and TextSizeActivity.
 */
package com.zentaria.appprofile;

import com.zentaria.business.mvp.ZentariaView;

public interface MeView extends ZentariaView {
}
