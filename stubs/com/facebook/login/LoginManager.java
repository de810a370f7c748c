// Stand-in for the Facebook SDK's LoginManager (Facebook Login): FirebaseUI offers its Facebook
// sign-in when this class is present. Sign-in networks are plain stand-ins here: no Facebook
// session is ever opened.
package com.facebook.login;

public class LoginManager {
}
