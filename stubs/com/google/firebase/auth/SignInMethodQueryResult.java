// Stand-in for firebase-auth's SignInMethodQueryResult (firebase-auth is not served here): the sign-in
// methods of an email address, which FirebaseUI's email sign-in asks for (ProviderUtils.fetchSortedProviders).
package com.google.firebase.auth;

import java.util.List;

public interface SignInMethodQueryResult {
    List<String> getSignInMethods();
}
