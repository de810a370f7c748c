// Stand-in for the Vungle SDK's error (com.vungle:publisher-sdk-android, not served).
package com.vungle.warren.error;

public class VungleException extends Exception {
}
