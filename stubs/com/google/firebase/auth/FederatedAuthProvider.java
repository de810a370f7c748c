// Stand-in for firebase-auth's FederatedAuthProvider (firebase-auth is not served here): the type of FirebaseUI's
// AuthOperationManager's sign-in with a generic provider's page, which the email sign-in's AuthOperationManager
// links to; no such provider is offered here.
package com.google.firebase.auth;

public interface FederatedAuthProvider {
}
