/*
 * Shows a registration form, checks its name, email and two password fields when the register
 * button is tapped, and on success hands control to the host through
 * AuthorizationButtonsInterface. The backend flow starts from startRegistrationProcess or
 * startProcess. RegistrationThread, LoginThread and UserInfoThread each make one blocking call on
 * mBoundService, store the result in a shared field and post the next message code to handler,
 * which starts the next thread. The chain is register, log in, load the current user, then send
 * the avatar and finish the activity with RESULT_OK. A failed step dismisses the progress dialog
 * and stops the chain.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import de.melvono.cyreno.common_ui.CFPictureFragment;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.LinkifiedTextView;
import de.melvono.cyreno.common_ui.ui.activities.AuthorizationActivity;
import de.melvono.cyreno.common_ui.ui.interfaces.AuthorizationButtonsInterface;
import de.melvono.cyreno.common_ui.ui.interfaces.OnHidenLinksTextViewClickInterface;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFUser;

public class NewRegisterFragment extends CFPictureFragment implements View.OnClickListener{


    private EditText name;
    private EditText email;

    private EditText password;

    private EditText passwordRepeat;

    /**
     * Latest backend result, written by RegistrationThread and then by LoginThread on background
     * threads, and read by handler after the message that thread posts when it is done.
     */
    private BackendResponse response;


    private LinkifiedTextView agreementTxt;


    private AuthorizationButtonsInterface mAuthorizationButtonsListener;

    private OnHidenLinksTextViewClickInterface mViewHandler;

    private ProgressDialog progressDialog;

    /**
     * Set by UserInfoThread from the bound service; a non-empty session key on this user is what
     * marks the registration flow as successful.
     */
    private CFUser currentUser;

    private ImageView badge;

    /**
     * Passed as the image argument to register; nothing in this class assigns it another value.
     */
    private String imgUrl="";

    private View registerBtn;

    /**
     * Message codes for handler: LOGIN follows registration, FETCH_USER_INFO follows login, and
     * SET_USER_AS_CURRENT follows loading the user.
     */
    private final int SET_USER_AS_CURRENT=2;
    private final int LOGIN=0;
    private final int FETCH_USER_INFO=1;
    private final int REGISTRATION_FAILED_EMAIL_TAKEN=5;
    private final int LOGIN_FAILED_EMAIL_TAKEN=5;

    public NewRegisterFragment() {
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static NewRegisterFragment newInstance() {
        return new NewRegisterFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // The host activity must implement AuthorizationButtonsInterface; otherwise attaching
            // fails with a ClassCastException naming the activity.
            mAuthorizationButtonsListener = (AuthorizationButtonsInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+" must implement OnCommentDetailsClickInterface and OnFragmentCloseListener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanse) {

        View view = inflater.inflate(R.layout.new_register_page,container,false);

        registerBtn= view.findViewById(R.id.kontoregister);

        // The button is disabled while the form is wired up and enabled again just before the view
        // is returned.
        registerBtn.setEnabled(false);
        registerBtn.setOnClickListener(this);

        name= (EditText) view.findViewById(R.id.nameregister);
        email= (EditText) view.findViewById(R.id.emailregister);
        password= (EditText) view.findViewById(R.id.passwordregister);
        passwordRepeat= (EditText) view.findViewById(R.id.passwordrepeat);


        // On Enter in the password field, a non-empty password unlocks the repeat field, and an
        // empty one clears and locks it. The key action is not checked, so this runs on both key
        // down and key up; returning false leaves the event to the default handling.
        password.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_ENTER){
                    if(password.getText().length()>0){
                        passwordRepeat.setEnabled(true);
                    }else{
                        passwordRepeat.setText("");
                        passwordRepeat.setEnabled(false);
                    }
                }
                return false;
            }
        });

        passwordRepeat.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the repeat field, with a password present, moves focus to the register
                // button and keeps the soft keyboard hidden; the event still passes on.
                if(keyCode==KeyEvent.KEYCODE_ENTER &&password.getText().length()>0){

                    registerBtn.requestFocus();
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                return false;
            }
        });

        // Forces the default typeface on both password fields, overriding whatever the layout or
        // input type set.
        password.setTypeface(Typeface.DEFAULT);
        passwordRepeat.setTypeface(Typeface.DEFAULT);

        badge = (ImageView) view.findViewById(R.id.quickContactBadge2);
        // The badge shows a picture already held in the inherited photo field; tapping it opens
        // the picture chooser.
        if(photo!=null)
            badge.setImageBitmap(photo);
        badge.setOnClickListener(this);

        registerBtn.setOnClickListener(this);

        registerBtn.setEnabled(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onFragmentInitAfterServiceConnection() {

    }



    @Override
    public void onClick(View v) {

        if(v.getId()== R.id.kontoregister){


            // The checks run in a fixed order, and each failure shows a toast and stops: name and
            // email present, email well formed per CFUtils.isValidEmail, both passwords present,
            // then both passwords equal. All values are trimmed first, so "abc " and "abc" count
            // as matching.
            String emailLogin=email.getText().toString().trim();
            if (name.getText().toString().trim().length()!=0 && emailLogin.length() !=0) {
                if (CFUtils.isValidEmail(emailLogin)) {

                    if ((password.getText().toString().trim().length() != 0) && (passwordRepeat.getText().toString().trim().length() != 0)) {

                        if (!(password.getText().toString().trim()
                                .equals(passwordRepeat.getText().toString().trim()))) {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    "Password does not match", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }

                        // Validation passed, so the host decides what happens next; this method
                        // starts no backend call itself.
                        mAuthorizationButtonsListener.onAuthorizationViaClick(AuthorizationActivity.AuthorizationType.COUCHFUNKREGISTER);
                        return;

                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.fillfields),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getResources().getString(R.string.wrongEmail),
                            Toast.LENGTH_SHORT).show();

                }
            }else{
                Toast.makeText(getActivity().getApplicationContext(),
                        getResources().getString(R.string.fillfields),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId()== R.id.quickContactBadge2) {
            // The badge is passed so the inherited chooser can show the picked image in it.
            choosePicture(badge, getActivity());
        }
    }

    public void startRegistrationProcess(){
        // Shows a modal progress dialog, which the handler dismisses when the chain ends, and
        // starts RegistrationThread; the field values are read later on that thread, not here.
        progressDialog =  ProgressDialog.show(getActivity(), "Einloggen", getResources().getString(R.string.warten));

        Log.d("CFLoginPage", email.getText().toString().trim());

        RegistrationThread inthr=new RegistrationThread(handler);
        inthr.start();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A dialog that is still showing is dismissed so it does not outlive the view; onPause
        // does the same.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


    }
    @Override
    public void onPause() {
        super.onPause();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the current photo; badge is null until onCreateView has run.
        if(photo!=null&&badge!=null){
            badge.setImageBitmap(this.photo);
        }

    }




    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. Each case reads the field the previous thread wrote, then either
     * starts the next thread or ends the flow.
     */
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the fragment is detached, the message is dropped and the dialog is left alone.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case LOGIN:
                {
                    // Error code 0 from register means success, and login starts next; otherwise
                    // the backend message is shown when there is a response, and the flow ends.
                    if(response!=null&& response.getError_code()==0){
                        LoginThread inthr=new LoginThread(handler);
                        inthr.start();
                    }else{
                        if(response!=null){
                            Toast.makeText(getActivity().getApplicationContext(),response.getMessage(),Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                    }
                    break;

                }
                case FETCH_USER_INFO:
                {



                    // response now holds the login result; the same error-code rule decides
                    // whether the user is loaded.
                    if(response!=null&& response.getError_code()==0){
                        UserInfoThread inthr=new UserInfoThread(handler);
                        inthr.start();
                    }else{
                        if(response!=null){
                            Toast.makeText(getActivity().getApplicationContext(),response.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }

                    break;

                }
                case SET_USER_AS_CURRENT:
                {

                    // Success needs a user with a non-empty session key. The avatar is then sent,
                    // the user settings screen opens when the host asks to go back, and the
                    // activity finishes with RESULT_OK. Any other outcome only closes the dialog,
                    // with no message.
                    if(currentUser!=null&&currentUser.getSessionKey().length()!=0){
                        progressDialog.dismiss();
                        sendAvatar();
                        // Casts the host to AuthorizationActivity, so this step requires that
                        // activity as the host.
                        if(((AuthorizationActivity)getActivity()).isGoBack()){
                            Intent i= cfIntentHelper.getIntent(cfIntentHelper.getUSER_SETTINGS(), getActivity());
                            i.putExtra("user_email", mBoundService.getCurrentUser().getEmail());
                            i.putExtra("user_id", mBoundService.getCurrentUser().getId());
                            startActivity(i);
                        }
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        return;
                    }else{
                        progressDialog.dismiss();
                        return;
                    }



                }


            }
        }
    };
    /**
     * Logs in with the same trimmed email and password used for registration, then posts
     * FETCH_USER_INFO whatever the outcome; the handler judges the result.
     */
    class LoginThread extends Thread{
        Handler handler;
        public LoginThread(Handler h){
            handler=h;
        }
        public void run() {

            response=mBoundService.loginUser(email.getText().toString().trim(), password.getText().toString().trim());

            handler.sendEmptyMessage(FETCH_USER_INFO);

        }
    }
    /**
     * Reads the logged-in user from the bound service off the main thread and hands it to the
     * handler through currentUser.
     */
    class UserInfoThread extends Thread{
        Handler handler;

        public UserInfoThread(Handler h){
            handler=h;
        }
        public void run() {

            currentUser=mBoundService.getCurrentUser();
            handler.sendEmptyMessage(SET_USER_AS_CURRENT);
        }
    }
    /**
     * First step of the chain: registers with the trimmed email, password and name plus imgUrl,
     * then posts LOGIN whatever the outcome.
     */
    class RegistrationThread extends Thread {
        Handler handler;
        public RegistrationThread(Handler h){
            handler=h;
        }

        public void run() {

            response=mBoundService.register(email.getText().toString().trim(), password.getText().toString().trim(),name.getText().toString().trim(), imgUrl);
            handler.sendEmptyMessage(LOGIN);

        }
    }


    /**
     * Same steps as startRegistrationProcess: show the dialog, log the email, then start
     * RegistrationThread.
     */
    public void startProcess(){

        progressDialog =  ProgressDialog.show(getActivity(), "Einloggen", getResources().getString(R.string.warten));

        Log.d("CFLoginPage", email.getText().toString().trim());

        RegistrationThread inthr=new RegistrationThread(handler);
        inthr.start();


    }
}
