// Stand-in for com.balsikandar.android:crashreporter's CrashReporterActivity (not served): the crash-log
// screen of the developer options. This build keeps no crash logs, so it says that there are none.
package com.balsikandar.crashreporter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CrashReporterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("No crash logs");
        setContentView(text);
    }
}
