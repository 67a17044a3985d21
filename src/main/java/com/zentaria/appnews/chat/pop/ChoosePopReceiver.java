/*
 * Forwards the input method's show result to a swappable listener; results arriving while the
 * listener is null are dropped, which lets the owner detach by setting null.
 */
package com.zentaria.appnews.chat.pop;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ChoosePopReceiver extends ResultReceiver {

    public Receiver listener;

    public ChoosePopReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(Receiver listener) {
        this.listener = listener;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) listener.onResult(resultCode, resultData);
    }

    public interface Receiver {
        void onResult(int resultCode, Bundle resultData);
    }
}
