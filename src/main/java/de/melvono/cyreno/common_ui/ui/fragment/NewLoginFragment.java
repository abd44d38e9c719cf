/*
 * Drives login and the mail requests through worker threads; each thread stores its result in a
 * field and posts a message code to the handler, which updates the UI. Login takes two hops: the
 * loginUser result triggers FETCH_USER_INFO, which on success starts getCurrentUser. That result
 * triggers SET_USER_AS_CURRENT, which closes the activity. The progress dialog opened at the start
 * of a request is dismissed by whichever message ends it.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import de.melvono.cyreno.common_ui.CFFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.activities.AuthorizationActivity;
import de.melvono.cyreno.common_ui.ui.interfaces.AuthorizationButtonsInterface;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFUser;

/**
 * Login form, the counterpart of NewRegisterFragment. A valid submit notifies the host activity,
 * which calls startProcess(): login, then user fetch, then finish. The form also requests a new
 * password or activation mail for the entered e-mail.
 */
public class NewLoginFragment extends CFFragment implements View.OnClickListener {

    private EditText email;
    private EditText password;
    private BackendResponse response;
    private CFUser currentUser;
    private ProgressDialog progressDialog;
    private AuthorizationButtonsInterface mAuthorizationButtonsListener;

    /**
     * Message codes sent to handler; each names the step to run once a worker thread is done.
     */
    private final int FETCH_USER_INFO = 1;
    private final int SET_USER_AS_CURRENT = 2;
    private final int MAIL_REQUESTED = 3;

    @Override
    public void onAttach(Activity activity) {
        // The host is checked before super.onAttach, so a wrong host fails with a message naming
        // it before any service setup runs.
        try {
            mAuthorizationButtonsListener = (AuthorizationButtonsInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AuthorizationButtonsInterface");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_login_page, container, false);
        email = (EditText) view.findViewById(R.id.emaillogin);
        password = (EditText) view.findViewById(R.id.passwordlogin);
        password.setTypeface(Typeface.DEFAULT);
        view.findViewById(R.id.kontologin).setOnClickListener(this);
        view.findViewById(R.id.forgotpassword).setOnClickListener(this);
        view.findViewById(R.id.requestactivation).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        final String emailLogin = email.getText().toString().trim();
        // Every button needs an e-mail, and only the login button also needs a password. Checks
        // run in order: empty fields, then e-mail format, then the action.
        if (emailLogin.length() == 0 || (v.getId() == R.id.kontologin && password.getText().toString().trim().length() == 0)) {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.fillfields), Toast.LENGTH_SHORT).show();
        } else if (!CFUtils.isValidEmail(emailLogin)) {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.wrongEmail), Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.kontologin) {
            // The host starts the login through startProcess.
            mAuthorizationButtonsListener.onAuthorizationViaClick(AuthorizationActivity.AuthorizationType.COUCHFUNKLOGIN);
        } else {
            // Only the two mail buttons reach this branch besides login, so forgot picks between
            // them; the result lands in response for MAIL_REQUESTED.
            final boolean forgot = v.getId() == R.id.forgotpassword;
            progressDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.warten));
            new Thread() {
                public void run() {
                    response = forgot ? mBoundService.forgotPassword(emailLogin) : mBoundService.requestActivation(emailLogin);
                    handler.sendEmptyMessage(MAIL_REQUESTED);
                }
            }.start();
        }
    }

    public void startProcess() {
        progressDialog = ProgressDialog.show(getActivity(), "Einloggen", getResources().getString(R.string.warten));
        new Thread() {
            public void run() {
                // FETCH_USER_INFO is posted only after response is assigned, so the handler reads
                // this login's result.
                response = mBoundService.loginUser(email.getText().toString().trim(), password.getText().toString().trim());
                handler.sendEmptyMessage(FETCH_USER_INFO);
            }
        }.start();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; its cases touch dialogs and
     * views, so that has to be the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FETCH_USER_INFO:
                    // Error code 0 means success. A null response shows the generic error text,
                    // and any nonzero code shows the server's message.
                    if (response != null && response.getError_code() == 0) {
                        new Thread() {
                            public void run() {
                                currentUser = mBoundService.getCurrentUser();
                                handler.sendEmptyMessage(SET_USER_AS_CURRENT);
                            }
                        }.start();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity().getApplicationContext(), response != null ? response.getMessage() : getString(R.string.errorSmth), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SET_USER_AS_CURRENT:
                    progressDialog.dismiss();
                    // Only a user with a non-empty session key counts as logged in; otherwise the
                    // dialog just closes and the form stays.
                    if (currentUser != null && currentUser.getSessionKey().length() != 0) {
                        // When the host asks for it, the user settings page opens with the user's
                        // e-mail and id before the host finishes with RESULT_OK.
                        if (((AuthorizationActivity) getActivity()).isGoBack()) {
                            Intent i = cfIntentHelper.getIntent(cfIntentHelper.getUSER_SETTINGS(), getActivity());
                            i.putExtra("user_email", currentUser.getEmail());
                            i.putExtra("user_id", currentUser.getId());
                            startActivity(i);
                        }
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                    break;
                case MAIL_REQUESTED:
                    progressDialog.dismiss();
                    Toast.makeText(getActivity().getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Closes a dialog left open by a request that is still running when the fragment pauses.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
