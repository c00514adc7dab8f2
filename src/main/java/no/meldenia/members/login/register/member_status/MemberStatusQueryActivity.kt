/*
 * Collects a member number and date of birth for pre-registration and hands the work to a
 * presenter, which answers through the view callbacks below. onCreate wires the click listeners,
 * then creates the presenter and binds it to this activity. Submitting hides the form behind a
 * progress bar until a presenter callback, a returned child result or onStop shows the form again.
 * A successful child activity result is passed straight back to this activity's caller.
 */
package no.meldenia.members.login.register.member_status

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import kotlinx.android.synthetic.main.member_status_query_activity.*
import no.meldenia.members.R
import no.meldenia.members.utils.DialogFactory
import no.meldenia.members.utils.FontHelper

class MemberStatusQueryActivity : AppCompatActivity(),
        View.OnClickListener,
        MemberStatusContract.PreRegistrationView {
  /**
   * Assigned in onCreate; the state save and restore callbacks only run after that, so they can
   * use it safely.
   */
  private lateinit var presenter: MemberStatusContract.PreRegistrationPresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.member_status_query_activity)
    initViews()
    setupPresenter()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // The presenter writes its own state into the same bundle, after the framework has saved the
    // view state.
    presenter.onSaveInstanceState(outState)
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    presenter.onRestoreInstanceState(savedInstanceState)
  }

  private fun initViews() {
    setupToolbar()
    setupListeners()
  }

  private fun setupListeners() {
    memberNumberField.setOnClickListener(this)
    dateOfBirthField.setOnClickListener(this)
    continueRegistrationButton.setOnClickListener(this)
  }


  private fun setupPresenter() {
    presenter = MemberStatusQueryPresenter(this)
    presenter.bind(this)
  }


  private fun setupToolbar() {
    val actionBar = supportActionBar!!
    actionBar.setHomeActionContentDescription(R.string.content_description_back)
    FontHelper.setActionBarFont(actionBar, this, getString(R.string.register_user_title))
  }

  override fun onClick(view: View) {
    when (view.id) {
      R.id.continueRegistrationButton -> submitForm()
      // The presenter does not open the picker itself; it passes a dialog back through
      // onShowDatePickerDialog, and the chosen date returns through onUpdateDateOfBirthView.
      R.id.dateOfBirthField -> presenter.onShowDatePickerForBirthDate()
    }
  }

  override fun onUpdateDateOfBirthView(date: String) {
    dateOfBirthField.setText(date)
  }

  override fun onShowDatePickerDialog(datePickerDialog: DatePickerDialog) {
    datePickerDialog.show()
  }

  private fun hideKeyboard() {
    val view = currentFocus
    if (view != null) {
      val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }
  }

  /**
   * Only the member number text is passed here. The form stays hidden until onShowErrorMessage,
   * onMemberAlreadyRegistered, onActivityResult or onStop shows it again.
   */
  private fun submitForm() {
    hideKeyboard()

    setProgressVisible(View.VISIBLE)
    setFormVisible(View.GONE)

    presenter.onStartPreRegistration(this, memberNumberField.text.toString())
  }

  override fun onStop() {
    super.onStop()
    // Detaching on stop also resets the layout, so coming back never leaves the spinner stuck over
    // a hidden form.
    presenter.onDetach()
    setProgressVisible(View.INVISIBLE)
    setFormVisible(View.VISIBLE)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        hideKeyboard()
        onBackPressed()
        true
      }
      else -> false
    }
  }

  private fun setProgressVisible(visible: Int) {
    progressBar.visibility = visible
  }

  private fun setFormVisible(visible: Int) {
    informationInputContainer.visibility = visible
  }

  override fun onShowErrorMessage(message: String) {
    setProgressVisible(View.INVISIBLE)
    setFormVisible(View.VISIBLE)
    // A null title gives a dialog with only the message.
    DialogFactory.showOkDialog(null, message, this)
  }

  override fun onMemberAlreadyRegistered(title: String,
          message: String,
          clickListener: DialogInterface.OnClickListener) {
    setProgressVisible(View.INVISIBLE)
    setFormVisible(View.VISIBLE)
    // The presenter's listener decides what happens when the dialog is confirmed.
    DialogFactory.showOkDialog(title, message, this, clickListener)
  }

  override fun finishWithResult(intent: Intent) {
    setResult(RESULT_OK, intent)
    finish()
  }

  override fun startNewActivity(intent: Intent) {
    // The request code is the companion's value, 1; onActivityResult uses it to pick out this
    // child's result.
    startActivityForResult(intent, requestCode)
  }

  override fun onActivityResult(request: Int, result: Int, data: Intent?) {
    super.onActivityResult(request, result, data)
    // A child that returns RESULT_OK with data makes this activity finish and forward that same
    // intent. A cancel or null data from the child shows the form again. Results for any other
    // request code are ignored.
    if (request == requestCode && result == RESULT_OK && data != null) {
      finishWithResult(data)
    } else if (request == requestCode) {
      setProgressVisible(View.INVISIBLE)
      setFormVisible(View.VISIBLE)
    }
  }

  companion object {
    /**
     * Readable everywhere, but only the companion can reassign it.
     */
    var ExtraKey = "EXTRA_LOGIN_CREDENTIALS"
      private set

    private var requestCode = 1

    fun createIntent(context: Context): Intent = Intent(context, MemberStatusQueryActivity::class.java)
  }

}
