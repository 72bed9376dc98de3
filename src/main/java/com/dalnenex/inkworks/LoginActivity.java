/*
 * Fills the fields from saved details read in the background. A click sends the typed name,
 * password and remember flag to ValidateLoginAsync. Both tasks report back through this activity's
 * handler methods. A response of "0" opens MainActivity and closes this screen; any other response
 * text is shown as a toast. The activity registers itself with InkworksService before either task
 * starts.
 */
package com.dalnenex.inkworks;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnenex.inkworks.connect.SecurityModule.ValidateLoginAsync;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.Async.GetLoginSavedDetailsAsync;
import com.dalnenex.inkworks.ui.base.activity.BaseActivity;

/**
 * The app's start: the user's name and password, checked by the web service (or against the
 * saved details when there is no connection), then the main screen.
 */
public class LoginActivity extends BaseActivity implements ValidateLoginAsync.ValidateLoginHandler,
        GetLoginSavedDetailsAsync.GetLoginSavedDetailsAsyncHandler {

    private EditText mUsername, mPassword;
    private CheckBox mRememberPassword;
    private Button mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        InkworksService.getInstance().setLoginActivity(this);

        mUsername = findViewById(R.id.etUsername);
        mPassword = findViewById(R.id.etPassword);
        mRememberPassword = findViewById(R.id.cbRememberPassword);
        mLoginButton = findViewById(R.id.bLogin);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept disabled until handleLoginResponse runs, so repeated taps can't start
                // parallel checks; it is re-enabled whatever the response.
                mLoginButton.setEnabled(false);
                // executeOnExecutor with the thread pool lets the check run alongside the
                // saved-details task instead of queueing behind it on AsyncTask's default serial
                // executor.
                new ValidateLoginAsync(LoginActivity.this, mUsername.getText().toString(), mPassword.getText().toString(),
                        mRememberPassword.isChecked(), false, LoginActivity.this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Runs as soon as the screen is created, so saved details can overwrite anything typed
        // before they arrive.
        new GetLoginSavedDetailsAsync(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void handleLoginDetails(String[] loginDetails) {
        // Expects the name at index 0 and the password at index 1; the box is ticked because these
        // details were saved before.
        mUsername.setText(loginDetails[0]);
        mPassword.setText(loginDetails[1]);
        mRememberPassword.setChecked(true);
    }

    @Override
    public void handleLoginResponse(String response) {
        mLoginButton.setEnabled(true);
        // "0" is the only success value; every other response is treated as a message to show the
        // user as it is.
        if (response.equals("0")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            Toast.makeText(this, response, Toast.LENGTH_LONG).show();
        }
    }
}
