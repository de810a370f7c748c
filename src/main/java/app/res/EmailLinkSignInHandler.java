package app.res;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.R;
import com.firebase.ui.auth.ui.FragmentBase;
import com.firebase.ui.auth.ui.email.EmailLinkPromptEmailFragment;

/**
 * Reports the outcome of an email link sign-in back to the prompt fragment.
 */
public class EmailLinkSignInHandler extends ProgressTask<IdpResponse> {
    public final EmailLinkPromptEmailFragment fragment;

    /**
     * fragmentBase fills both middle arguments of the progress task; the first argument is null.
     */
    public EmailLinkSignInHandler(EmailLinkPromptEmailFragment fragment, FragmentBase fragmentBase) {
        super(null, fragmentBase, fragmentBase, R.string.fui_progress_dialog_loading);
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Exception e) {
        // A failure reaches the fragment only as the exception's message, which may be null.
        fragment.e.setError(e.getMessage());
    }

    @Override
    public void onSuccess(IdpResponse response) {
        // A successful response is passed straight to the fragment without being checked.
        fragment.h.Q(response);
    }
}
