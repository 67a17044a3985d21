// Stand-in for the meeting room screen (/chat/index): the real one is a video client for a media server these machines lack; this plain screen shows the room, server and nick it was handed.
package com.zentaria.meeting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/chat/index")
public class MeetingRoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        StringBuilder text = new StringBuilder("會議室\n");
        if (extras != null) {
            text.append("\n會議號：").append(extras.getString("roomId"))
                    .append("\n服務器：").append(extras.getString("roomIP"))
                    .append(":").append(extras.getInt("roomIPPort"))
                    .append("\n暱稱：").append(extras.getString("nickName"));
        }
        TextView view = new TextView(this);
        view.setPadding(48, 48, 48, 48);
        view.setTextSize(18);
        view.setText(text);
        setContentView(view);
    }
}
