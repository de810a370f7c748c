// Stand-in for the Facebook SDK's WebDialog (Facebook Login is not served): FirebaseUI sets its theme.
package com.facebook;

public class WebDialog {
    public static void setWebDialogTheme(int theme) {
    }
}
