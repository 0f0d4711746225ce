// Stand-in for the Meiqia chat SDK's screens (message form and chat): there is no chat service here,
// so the screen says so.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MQMessageFormActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("The chat service is not available here.");
        setContentView(message);
    }
}
