/*
 * Runs the member login screen, taking a user id and password through two background steps before
 * handing over to the next screen. A login runs an AuthenticationTask; when it succeeds, the
 * stored profile is cleared and a UserProfileTask fetches a new one, and the screen only finishes
 * once that profile has memberships. Both tasks report back through the listener callbacks this
 * activity implements, and a failure at either step shows an error and returns to the form.
 * onStart chooses between a pending auto login, a login driven by a stored token, and the plain
 * form, and onPause cancels whatever task is running.
 */
package no.meldenia.members.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.TaskStackBuilder
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import butterknife.ButterKnife
import kotlinx.android.synthetic.main.login.*
import no.meldenia.members.R
import no.meldenia.members.analytics.UsageTrackerFacade
import no.meldenia.members.domain.UserProfile
import no.meldenia.members.login.auth.AccountLockedException
import no.meldenia.members.login.auth.AuthenticationTaskListener
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.login.auth.AuthenticationTask
import no.meldenia.members.login.profile.NoMembershipsException
import no.meldenia.members.login.profile.UserProfileTask
import no.meldenia.members.login.profile.UserProfileTaskListener
import no.meldenia.members.login.profile.UserProfileStore
import no.meldenia.members.membercard.storage.MembershipPersistor
import no.meldenia.members.utils.CoopErrorHandler
import no.meldenia.members.utils.DialogFactory
import no.meldenia.members.utils.LogoutHelper
import no.meldenia.members.utils.UrlCreatorUtil
import no.meldenia.members.utils.UrlOpener
import no.meldenia.members.utils.UserProfileUtils
import no.meldenia.members.webview.GenericWebViewActivity

/**
 * The activity passes itself as the listener to both tasks, so the authentication and profile
 * callbacks below arrive here.
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener, AuthenticationTaskListener, UserProfileTaskListener {

    /**
     * Kept as fields so onPause can cancel them; each login attempt replaces them with new
     * instances.
     */
    private var authTask: AuthenticationTask? = null
    private var profileTask: UserProfileTask? = null

    private val trackerHelper by lazy { UsageTrackerFacade(this) }
    private val authPersistor by lazy { AuthPersistor(this) }
    /**
     * Unlike the lazy fields above, this is built when the activity object is constructed, before
     * onCreate runs.
     */
    private val errorHandler = CoopErrorHandler(this)

    /**
     * Snapshot read once in onCreate and used only by updateMemberCard; it is not reloaded after
     * onAuthenticationSuccess clears the store.
     */
    private var userProfile: UserProfile? = null

    /**
     * Set in onCreate by handleIncomingIntent and reset on the first onStart, so an auto login
     * from the intent fires once even though onStart runs again later.
     */
    private var autoLoginPending = false

    /**
     * Order matters: the profile must be loaded before updateMemberCard reads it, and
     * handleIncomingIntent runs last so intent credentials overwrite any user id that
     * updateMemberCard filled in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)
        ButterKnife.bind(this)
        setupViews()
        loadStoredProfile()
        bindClickListeners()
        updateMemberCard()
        handleIncomingIntent()
    }

    private fun loadUserProfile(): UserProfile? {
        return UserProfileStore.getInstance(this).userProfile
    }

    private fun bindClickListeners() {
        loginButton.setOnClickListener(this)
        userIdContainer.setOnClickListener(this)
        passwordContainer.setOnClickListener(this)
        forgotPasswordButton.setOnClickListener(this)
        helpButton.setOnClickListener(this)
    }

    private fun setupViews() {
        setupActionBar()
        setupActionBarElevation()
        setupTextWatchers()
        setupTermsDisclaimer()
    }

    private fun setupActionBar() {
        supportActionBar?.setHomeActionContentDescription(R.string.content_description_back)
        supportActionBar?.title = ""
    }

    private fun setupActionBarElevation() {
        if (supportActionBar != null) {
            supportActionBar!!.elevation = 0f
        }
    }

    /**
     * A single watcher is shared by both fields, so editing either one re-evaluates whether the
     * login button is enabled.
     */
    private fun setupTextWatchers() {
        val changeListener = TextChangeListener()
        userIdInputView.addTextChangedListener(changeListener)
        userPasswordInputView.addTextChangedListener(changeListener)
        userIdInputView.requestFocus()
    }

    /**
     * The click, underline and colour spans all cover the whole string from 0 to its length, so
     * the entire disclaimer acts as one link.
     */
    private fun setupTermsDisclaimer() {
        val text = getString(R.string.login_terms_and_conditions_disclaimer_spannable)
        val spannableString = SpannableString(text)
        spannableString.setSpan(createTermsSpan(), 0, text.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), 0, text.length, 0)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.url_blue)), 0, text.length,
                0)
        termsDisclaimerView.text = spannableString
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        termsDisclaimerView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun createTermsSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                openTerms()
            }
        }
    }

    private fun loadStoredProfile() {
        userProfile = UserProfileStore.getInstance(this).userProfile
    }

    // Shows the stored member card when a profile and card number exist, otherwise the logo and the saved user id.
    private fun updateMemberCard() {
        val preferences = MembershipPersistor(this)
        val cardNumber = preferences.selectedMembershipNumber
        if (userProfile != null && cardNumber != null) {
            logoView.visibility = View.GONE
            memberCardView.showTitle(userProfile!!.fullName)
            // If no membership matches the selected number, the card still shows the name but gets
            // no scan info and no subtitle.
            val membership = userProfile!!.getMembershipByNumber(cardNumber)
            if (membership != null) {
                memberCardView.setMembership(membership.scanInfo)
                memberCardView.setSubtitle(membership.name)
            }
            memberCardView.visibility = View.VISIBLE
        } else {
            logoView.visibility = View.VISIBLE
            memberCardView.visibility = View.GONE
            userIdInputView.setText(UserCredentialStore.getInstance(this).userCredential)
        }
    }

    /**
     * A pending auto login takes priority; otherwise a stored token starts a login with whatever
     * the fields currently hold, and this repeats on every return to the activity while the token
     * exists.
     */
    override fun onStart() {
        super.onStart()
        if (autoLoginPending) {
            autoLoginPending = false
            startLogin()
        } else if (authPersistor.hasToken()) {
            startLogin()
        } else {
            showLoginForm()
        }
    }

    /**
     * Views are matched by comparing their ids, so each branch depends on these views having
     * distinct ids.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == loginButton.id) {
            startLogin()
        } else if (id == userIdContainer.id) {
            focusUserId()
        } else if (id == passwordContainer.id) {
            focusPassword()
        } else if (id == helpButton.id) {
            openHelp()
        } else if (id == forgotPasswordButton.id) {
            onForgotPassword()
        }
    }

    private fun showLoadingState() {
        progressView.visibility = View.VISIBLE
        loginContentContainer.visibility = View.INVISIBLE
    }

    /**
     * The keyboard is hidden and the progress view shown before the task starts, so the form is
     * hidden while the request runs.
     */
    private fun startLogin() {
        hideKeyboard()
        showLoadingState()
        performLogin()
    }

    private fun hideKeyboard() {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(userPasswordInputView.windowToken, 0)
    }

    /**
     * Only the user id is trimmed; spaces at either end of the password are sent as typed,
     * matching the untrimmed password check in TextChangeListener.
     */
    private fun performLogin() {
        val userId = readTrimmedText(userIdInputView)
        val password = userPasswordInputView.text.toString()
        authTask = AuthenticationTask(this, this, userId, password)
        authTask!!.execute()
    }

    /**
     * With a saved user id, focus moves to the password, and the id is filled in only when the
     * field is empty, so text the user has typed is kept.
     */
    private fun showLoginForm() {
        loginContentContainer.visibility = View.VISIBLE
        progressView.hide()
        if (hasSavedCredentials()) {
            userPasswordInputView.isFocusable = true
            userPasswordInputView.requestFocus()
            fillSavedUserId()
        } else {
            userIdInputView.isFocusableInTouchMode = true
            userIdInputView.requestFocus()
        }
    }

    private fun hasSavedCredentials(): Boolean {
        return authPersistor.userId != null
    }

    private fun fillSavedUserId() {
        val userId = authPersistor.userId
        if (userId != null) {
            if (TextUtils.isEmpty(userIdInputView.text.toString())) {
                // The trim drops every character up to and including space, which covers control
                // characters as well as spaces.
                userIdInputView.setText(userId.trim { it <= ' ' })
            }
        }
    }

    private fun readTrimmedText(inputView: EditText): String {
        return inputView.text.toString().trim { it <= ' ' }
    }

    /**
     * The extra is used only if it is a LoginCredentials; an auto login is deferred to onStart,
     * while a manual one starts tracking here, and onResume then tracks again.
     */
    private fun handleIncomingIntent() {
        val credentials = intent.getSerializableExtra(extraKey)
        if (credentials is LoginCredentials) {
            userIdInputView.setText(credentials.userId)
            userPasswordInputView.setText(credentials.password)
            userIdInputView.clearFocus()
            if (credentials.autoLogin) {
                autoLoginPending = true
            } else {
                startTracking()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        startTracking()
    }

    /**
     * A task that is still running when the screen is left is cancelled; on return, onStart starts
     * a new login if a token is stored.
     */
    override fun onPause() {
        super.onPause()
        cancelTasks()
    }

    private fun cancelTasks() {
        if (authTask != null) {
            authTask!!.cancel(true)
        }
        if (profileTask != null) {
            profileTask!!.cancel(true)
        }
    }

    override fun onShowLoadingProgress() {
        progressView.showMessage(getString(R.string.login_auth_progress))
    }

    /**
     * The old profile is removed before the fetch, so later checks against the store cannot use a
     * profile from an earlier session.
     */
    override fun onAuthenticationSuccess() {
        UserProfileStore.getInstance(this).clearUserProfile()
        startProfileTask()
    }

    private fun startProfileTask() {
        profileTask = UserProfileTask(this, this)
        profileTask?.execute()
    }

    /**
     * clearSession runs before updateMemberCard, so the card is rebuilt after the selected
     * membership has been set to null and the credentials have been removed.
     */
    override fun onAuthenticationFailed(exception: Exception) {
        handleError(exception)
        clearSession()
        updateMemberCard()
        progressView.visibility = View.GONE
    }

    private fun handleError(exception: Exception) {
        if (exception is AccountLockedException) {
            onAccountLocked()
        } else {
            showError(exception)
        }
    }

    private fun clearSession() {
        clearMemberCache()
        clearSessionData()
    }

    private fun clearMemberCache() {
        val memberCardPrefs = MembershipPersistor(this)
        memberCardPrefs.setSelectedMembership(null)
    }

    private fun clearSessionData() {
        LogoutHelper.logOut(this, false)
        LogoutHelper.clearLoginCredentials(this)
    }

    /**
     * When the profile has no memberships, the saved user id is cleared first, so the
     * showLoginForm inside showError finds no saved credentials and focuses the user id field.
     */
    override fun onUserProfileFetched(userProfile: UserProfile) {
        if (userProfile.hasMemberships()) {
            finishWithLogin()
        } else {
            authPersistor.userId = null
            showError(NoMembershipsException())
        }
        progressView.visibility = View.GONE
    }

    override fun onUserProfileFetchFailed(exception: Exception) {
        progressView.visibility = View.GONE
        handleLoginError(exception)
    }

    /**
     * Opens the terms page in the in-app web view and logs it as an external link event, using the
     * host and the full URL.
     */
    fun openTerms() {
        val intent = GenericWebViewActivity.createIntent(
                this,
                "https://static.members.example/htmldata/terms/index.html",
                R.string.terms_and_conditions_title,
                null,
                false,
                "Vilkår")
        startActivity(intent)
        trackerHelper.trackExternalLinkEvent("static.members.example", "https://static.members.example/htmldata/terms/index.html")
    }

    /**
     * Leading zeroes are removed from the typed id before the reset URL is built; the tracker ids
     * are added to the URL, and that final URL is logged as the event action.
     */
    private fun onForgotPassword() {
        val userId = UserProfileUtils.removeLeadingZeroes(userIdInputView.text.toString())
        val url = trackerHelper.attachTrackerIdsToUrl(UrlCreatorUtil.createLostPasswordUrl(userId))
        trackEvent("Glemt passord", url)
        UrlOpener.openUrl(this, url)
    }

    private fun focusUserId() {
        userIdInputView.requestFocus()
    }

    private fun focusPassword() {
        userPasswordInputView.requestFocus()
    }

    private fun openHelp() {
        val intent = GenericWebViewActivity.createIntent(
                this,
                "https://static.members.example/htmldata/loginsuport/index.html",
                R.string.login_help_title,
                null,
                false,
                "Hjelp til innlogging")
        startActivity(intent)
    }

    /**
     * Shows the dialog and the form only; onAuthenticationFailed still clears the session
     * afterwards.
     */
    private fun onAccountLocked() {
        showAccountLockedMessage()
        showLoginForm()
    }

    private fun showAccountLockedMessage() {
        DialogFactory.showOkDialog(getString(R.string.usage_tracking_account_locked), this)
    }

    /**
     * The message is tracked before the handler shows it, and the form is then made visible again.
     */
    private fun showError(exception: Exception) {
        val error = errorHandler.getErrorMessage(exception)
        trackEvent("Feilmeldinger", error)
        errorHandler.handleError(exception)
        showLoginForm()
    }

    private fun handleLoginError(exception: Exception) {
        val error = errorHandler.getErrorMessage(exception)
        trackEvent("Feilmeldinger", error)
        // canLogIn reads the store again rather than the field loaded in onCreate, so it sees the
        // profile as it is after onAuthenticationSuccess cleared the store.
        if (canLogIn(exception, loadUserProfile())) {
            finishWithLogin()
        } else {
            showError(exception)
        }
    }

    // A non-fatal profile error still lets the user in when a stored profile with memberships exists.
    private fun canLogIn(exception: Exception, userProfile: UserProfile?): Boolean {
        // Example: after onAuthenticationSuccess has emptied the store, userProfile is null, so
        // this returns false even for an error that needs no action, and the error is shown.
        return !errorHandler.actionIsRequired(exception) && userProfile != null && userProfile.hasMemberships()
    }

    /**
     * The next intent is started together with its parent stack, and the login screen is then
     * finished.
     */
    private fun finishWithLogin() {
        trackEvent("Bruker logget inn", "")
        val intent = LoginRedirectIntentFactory.getNextActivityIntent(this)
        TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).startActivities()
        finish()
    }

    /**
     * Called from onResume and from handleIncomingIntent for a manual login, so that path records
     * the screen view twice.
     */
    private fun startTracking() {
        trackerHelper.isEnabled = false
        trackerHelper.trackScreenView("Logg inn", false)
    }

    /**
     * Every login event uses "Logg inn" as its screen name, with the category and action passed
     * in.
     */
    private fun trackEvent(category: String, action: String) {
        trackerHelper.trackLoginEvent("Logg inn", category, action)
    }

    /**
     * An inner class, so it can read the activity's input views and change the login button.
     */
    private inner class TextChangeListener : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}

        /**
         * Example: an id of "  " with password "x" leaves the button disabled, while an id of
         * "123" with password " " enables it, because only the id is trimmed.
         */
        override fun afterTextChanged(editable: Editable) {
            val userIdFilled = !isFieldEmpty(userIdInputView, true)
            val passwordFilled = !isFieldEmpty(userPasswordInputView, false)
            loginButton.isEnabled = userIdFilled && passwordFilled
        }

        /**
         * Returns true for a field with no text at all; with withTrim set, it also returns true
         * for a field that holds only whitespace or control characters.
         */
        private fun isFieldEmpty(field: EditText, withTrim: Boolean): Boolean {
            if (TextUtils.isEmpty(field.text)) {
                return true
            } else {
                if (withTrim) {
                    return TextUtils.isEmpty(readTrimmedText(field))
                }
                return false
            }
        }
    }

    companion object {

        /**
         * The same key is used to write the credentials in createIntent and to read them in
         * handleIncomingIntent.
         */
        private val extraKey = "credentials"

        /**
         * Without credentials the intent has no extra, and onStart then uses a stored token or
         * shows the form.
         */
        fun createIntent(context: Context, credentials: LoginCredentials? = null): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            if (credentials != null) {
                intent.putExtra(extraKey, credentials)
            }
            return intent
        }
    }
}
