// Stand-in for the meeting booking list (/chat/list): the real one books rooms on a media server these machines lack; this plain screen shows what it was handed.
package com.zentaria.meeting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/chat/list")
public class MeetingListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        StringBuilder text = new StringBuilder("會議預定");
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append('\n').append(key).append("：").append(extras.get(key));
            }
        }
        TextView view = new TextView(this);
        view.setPadding(48, 48, 48, 48);
        view.setTextSize(18);
        view.setText(text);
        setContentView(view);
    }
}
