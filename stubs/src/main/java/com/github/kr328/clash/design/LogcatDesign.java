// Stand-in for Clash for Android's design.LogcatDesign: the Clash log screen's design, the
// variable of the design_logcat binding. It adds nothing to Design that the app calls.
package com.github.kr328.clash.design;

import android.content.Context;

public class LogcatDesign extends Design {
    public LogcatDesign(Context context) {
        super(context);
    }
}
