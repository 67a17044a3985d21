/*
 * Push receiver that adds nothing to MeizuPushReceiver's inherited behavior.
 */
package com.zentaria.ipebg.meet;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
}
