package app.res;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.R;
import com.firebase.ui.auth.ui.FragmentBase;
import com.firebase.ui.auth.ui.email.EmailLinkErrorRecoveryActivity;
import com.firebase.ui.auth.ui.email.EmailLinkPromptEmailFragment;
import com.firebase.ui.auth.viewmodel.ResourceObserver;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Reports the outcome of an email link sign-in back to the prompt fragment.
 */
public class EmailLinkSignInHandler extends ResourceObserver<IdpResponse> {
    public final EmailLinkPromptEmailFragment fragment;

    /**
     * fragmentBase is both the fragment and the progress view of the observer.
     */
    public EmailLinkSignInHandler(EmailLinkPromptEmailFragment fragment, FragmentBase fragmentBase) {
        super(fragmentBase, R.string.fui_progress_dialog_loading);
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Exception e) {
        // A failure reaches the fragment only as the exception's message, which may be null.
        ((TextInputLayout) fragment.requireView().findViewById(R.id.email_layout)).setError(e.getMessage());
    }

    @Override
    public void onSuccess(IdpResponse response) {
        // A successful response is passed straight to the fragment without being checked.
        // The fragment's listener is its host, the email link recovery screen.
        ((EmailLinkErrorRecoveryActivity) fragment.requireActivity()).onEmailPromptSuccess(response);
    }
}
