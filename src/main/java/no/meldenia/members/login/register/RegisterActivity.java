/*
 * Registration screen that collects a birth date, member number, email, mobile number and
 * password, and checks them through RegistrationForm.validate. A valid form is sent in a
 * background AsyncTask through RegistrationFormSender, while a progress dialog that cannot be
 * cancelled is shown. A failure is tracked and handed to CoopErrorHandler. On success a welcome
 * dialog appears, and its OK button sets RESULT_OK with the email and password as LoginCredentials
 * and then finishes. Only the latest task is kept: starting a new one cancels the previous one,
 * and onDestroy cancels it and dismisses the dialog.
 */
package no.meldenia.members.login.register;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import no.meldenia.members.R;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.login.LoginCredentials;
import no.meldenia.members.utils.CoopErrorHandler;
import no.meldenia.members.utils.DialogFactory;
import no.meldenia.members.utils.FontHelper;

public class RegisterActivity extends AppCompatActivity {
    private UsageTrackerFacade trackerHelper;

    @BindView(R.id.description)
    TextView descriptionView;

    @BindView(R.id.birthdate)
    TextInputEditText birthDateButton;
    /**
     * Stays null until the user picks a date in the picker; while it is null, validate reports an
     * empty field.
     */
    private Date birthDate;

    @BindView(R.id.member_number)
    TextInputEditText memberNumberField;

    @BindView(R.id.email)
    TextInputEditText emailField;

    @BindView(R.id.mobileNumber)
    TextInputEditText mobileNumberField;

    @BindView(R.id.password)
    TextInputEditText passwordField;

    private ProgressDialog progressDialog;
    /**
     * Points to the most recently started task and is not cleared when that task finishes.
     * Cancelling a task that has already finished returns false and has no effect.
     */
    private RegisterTask registerTask;

    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, RegisterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must come after setContentView, because binding looks up views in the content view that
        // call installs.
        ButterKnife.bind(this);
        // trackUsage makes the tracker and records one screen view for this open of the screen.
        trackUsage();
        initToolbar();
    }

    private void trackUsage() {
        trackerHelper = new UsageTrackerFacade(this);
        trackerHelper.trackScreenView("Registrer ny bruker", false);
    }

    private void initToolbar() {
        getSupportActionBar().setHomeActionContentDescription(R.string.back);
        FontHelper.setActionBarFont(getSupportActionBar(), this, getString(R.string.register_title));
    }

    @OnClick(R.id.birthdate)
    void showDatePickerForBirthDate() {
        // Calendar.getInstance starts at the current moment; the picker opens on the chosen date
        // if there is one.
        Calendar birthDateCal = Calendar.getInstance();
        if (birthDate != null) {
            birthDateCal.setTime(birthDate);
        } else {
            // With no date chosen yet, the picker starts 25 years back on today's month and day.
            // For example, if the current year is Y, it opens in Y-25.
            int currentYear = birthDateCal.get(Calendar.YEAR);
            birthDateCal.set(Calendar.YEAR, currentYear - 25);
        }
        int year = birthDateCal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so the month
        // is passed through unchanged.
        int monthOfYear = birthDateCal.get(Calendar.MONTH);
        int dayOfMonth = birthDateCal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener birthDatePickListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // set leaves the hour, minute and second from getInstance in place, so birthDate
                // carries the current time of day. Both the display format and the sender's
                // yyyy-MM-dd format ignore that time.
                cal.set(year, monthOfYear, dayOfMonth);
                birthDate = cal.getTime();
                birthDateButton.setText(formatDate(birthDate));
                // After a date is picked, focus moves to the member number field and the soft
                // keyboard is forced open.
                moveFocusAndShowKeyboard();
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, birthDatePickListener, year, monthOfYear, dayOfMonth);
        datePickerDialog.setTitle(null);
        datePickerDialog.show();
    }

    private void moveFocusAndShowKeyboard() {
        memberNumberField.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInputFromWindow(memberNumberField.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard by the window token, so it closes whichever field in that window has
        // focus.
        inputMethodManager.hideSoftInputFromWindow(memberNumberField.getApplicationWindowToken(), 0);
    }

    private String formatDate(Date birthDate) {
        // Uses the device locale's default date style and is for display only; the value sent to
        // the server uses a fixed pattern in RegistrationFormSender.
        DateFormat simpleDateFormat = SimpleDateFormat.getDateInstance();
        return simpleDateFormat.format(birthDate);
    }

    @OnClick(R.id.register_button)
    void onRegisterButtonClicked(View clickedView) {
        RegistrationForm registrationForm = buildCurrentRegistrationForm();
        String invalidFormMessage = registrationForm.validate(clickedView.getContext());
        // validate returns null when every check passes, and TextUtils.isEmpty counts null as
        // empty, so null means the form is valid.
        boolean formIsValid = TextUtils.isEmpty(invalidFormMessage);
        if (formIsValid) {
            executeRegisterTask(registrationForm);
        } else {
            // The validation message text itself is recorded as the event label, next to the error
            // dialog.
            trackerErrorFillingOutForm(invalidFormMessage);
            DialogFactory.showOkDialog(invalidFormMessage, clickedView.getContext());
        }
    }

    private void trackerErrorFillingOutForm(String invalidFormMessage) {
        trackerHelper.trackLoginEvent("Registrer ny bruker", "Feilmeldinger", invalidFormMessage);
    }

    private void executeRegisterTask(RegistrationForm registrationForm) {
        // Cancelling first leaves at most one task running. A cancelled task skips onPostExecute,
        // so only the newest result is shown.
        cancelRegisterTask();
        registerTask = new RegisterTask(registrationForm);
        // No parameters are passed to execute; the form goes in through the constructor, so the
        // params array in doInBackground is empty and unused.
        registerTask.execute();
    }

    private void cancelRegisterTask() {
        if (registerTask != null) {
            // Passing true lets AsyncTask interrupt the thread that runs doInBackground.
            registerTask.cancel(true);
        }
    }

    private RegistrationForm buildCurrentRegistrationForm() {
        // The text is read from each field as it stands; birthDate may still be null here, and
        // validate catches that.
        return new RegistrationForm.Builder()
                .birthDate(birthDate)
                .memberNumber(memberNumberField.getText().toString())
                .email(emailField.getText().toString())
                .phone(mobileNumberField.getText().toString())
                .password(passwordField.getText().toString())
                .build();
    }

    /**
     * The task is cancelled and the progress dialog dismissed when the screen is destroyed. A
     * cancelled AsyncTask skips onPostExecute, so no result dialog appears after that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRegisterTask();
        hideProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The toolbar's home arrow hides the keyboard first and then acts like the back
            // button. Returning true marks the item as handled, and other items return false.
            case android.R.id.home:
                hideKeyboard();
                onBackPressed();
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * A non-static inner class, so it calls the activity's dialog, tracking and result methods
     * directly. Its result is the same form it was built with.
     */
    private class RegisterTask extends AsyncTask<RegistrationForm, Void, RegistrationForm> {
        private final RegistrationFormSender formSender;
        private final RegistrationForm registrationForm;
        private final CoopErrorHandler errorHandler;
        /**
         * Set on the background thread in doInBackground and read on the UI thread in
         * onPostExecute. AsyncTask makes writes from doInBackground visible to onPostExecute.
         */
        private Exception exception;

        RegisterTask(RegistrationForm registrationForm) {
            // The sender and the error handler are both built on the UI thread, before the task
            // starts.
            this.formSender = new RegistrationFormSender(RegisterActivity.this);
            this.registrationForm = registrationForm;
            this.errorHandler = new CoopErrorHandler(RegisterActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected RegistrationForm doInBackground(RegistrationForm... params) {
            try {
                formSender.send(registrationForm);
            } catch (RequestExecutorException e) {
                exception = e;
                e.printStackTrace();
            }
            // The form is returned whether or not the send failed; onPostExecute tells the two
            // cases apart by the exception field.
            return this.registrationForm;
        }

        @Override
        protected void onPostExecute(RegistrationForm registrationForm) {
            super.onPostExecute(registrationForm);
            if (exception == null) {
                onSuccess(registrationForm);
            } else {
                // A server error is tracked under the same event as a form validation error, using
                // the handler's message text, and then passed to the handler.
                trackerErrorFillingOutForm(errorHandler.getErrorMessage(exception));
                errorHandler.handleError(exception);
            }
            // The progress dialog is dismissed on both paths. On success it closes while the
            // welcome dialog stays up.
            hideProgress();
        }

        private void onSuccess(final RegistrationForm registrationForm) {
            // The welcome text takes the platform's localized OK label as its format argument.
            String welcomeMessage = getString(R.string.welcome_dialog_text, getString(android.R.string.ok));
            DialogFactory.showOkDialog(welcomeMessage, RegisterActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The result is set only when the user taps OK, just before finish, so the
                    // calling screen receives the credentials only after that tap.
                    setResult(Activity.RESULT_OK, createResultIntent(registrationForm));
                    finish();
                }
            });
        }
    }

    private void showProgress() {
        // Any dialog already showing is dismissed first, so only one progress dialog is ever on
        // screen.
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_dialog_text));
        progressDialog.setIndeterminate(true);
        // Because the dialog cannot be cancelled, the back key cannot close it while the request
        // runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgress() {
        // Does nothing when no dialog has been created yet. The field is not cleared after
        // dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private Intent createResultIntent(RegistrationForm registrationForm) {
        Bundle extra = createAuthCredentialsBundle(registrationForm);
        Intent result = new Intent();
        result.putExtras(extra);
        return result;
    }

    /**
     * Stores the email and password, but not the member number, as a Serializable under
     * EXTRA_LOGIN_CREDENTIALS. The screen that reads the result must use the same key.
     */
    private Bundle createAuthCredentialsBundle(RegistrationForm registrationForm) {
        Bundle bundle = new Bundle();
        String email = registrationForm.getEmailAddress();
        String pass = registrationForm.getPassword();
        LoginCredentials loginCredentials = new LoginCredentials(email, pass);
        bundle.putSerializable("EXTRA_LOGIN_CREDENTIALS", loginCredentials);
        return bundle;
    }
}
