// Stand-in for the Vungle SDK's init settings (com.vungle:publisher-sdk-android, not served); the app's
// app.res.VungleConfig is one.
package com.vungle.warren;

public class VungleSettings {
}
