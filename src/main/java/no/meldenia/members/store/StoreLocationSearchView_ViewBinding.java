/*
 * Connects StoreLocationSearchView to the views under a source view. It finds each required view
 * by id, casts it and stores it in the target's fields, then attaches listeners that forward
 * close-icon clicks, editor actions, focus changes and text changes to the target's handler
 * methods. References to the two listened-to views and the text watcher are kept, so unbind can
 * detach exactly the listeners it attached. ButterKnife's required lookups throw when an id is
 * missing or has the wrong type. unbind can run once; a second call throws.
 */
package no.meldenia.members.store;

import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import no.meldenia.members.R;

public class StoreLocationSearchView_ViewBinding implements Unbinder {
  private StoreLocationSearchView target;

  /**
   * These are kept apart from the target's fields, because unbind nulls those fields before it
   * removes the listeners.
   */
  private View viewSearchCloseIcon;
  private View viewSearchEditText;
  private TextWatcher watcher;

  public StoreLocationSearchView_ViewBinding(final StoreLocationSearchView target, View source) {
    this.target = target;

    View view;
    target.postalSearchContainer = Utils.findRequiredViewAsType(source, R.id.postal_code_search_container, "field 'postalSearchContainer'", CardView.class);
    target.searchFrame = Utils.findRequiredViewAsType(source, R.id.search_edit_frame, "field 'searchFrame'", LinearLayout.class);
    // One lookup serves both the closeIcon field and the click handler; the view is found once and
    // then cast for the field.
    view = Utils.findRequiredView(source, R.id.search_close_icon, "field 'closeIcon' and method 'onSearchCloseClicked'");
    target.closeIcon = Utils.castView(view, R.id.search_close_icon, "field 'closeIcon'", ImageView.class);
    viewSearchCloseIcon = view;
    // The debouncing listener collapses rapid repeated taps on the close icon.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchCloseClicked();
      }
    });
    // The input view backs one field and three handlers, so all of its listeners are attached to
    // this single lookup.
    view = Utils.findRequiredView(source, R.id.search_view_edit_text, "field 'searchInputView', method 'onKeyBoardEvent', method 'onFocusChanged', and method 'onTextChanged'");
    target.searchInputView = Utils.castView(view, R.id.search_view_edit_text, "field 'searchInputView'", EditText.class);
    viewSearchEditText = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The handler's return value decides whether the action is consumed, so only the search
        // action stops default handling.
        return target.onKeyBoardEvent(v, actionId, event);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChanged(v, hasFocus);
      }
    });
    // Of the three watcher callbacks, only onTextChanged forwards anything; the other two are left
    // empty.
    watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // castParam converts the CharSequence to the Editable that the target's handler declares,
        // and throws if the text is not Editable.
        target.onTextChanged(Utils.castParam(s, "onTextChanged", 0, "onTextChanged", 0, Editable.class));
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(watcher);
  }

  @Override
  public void unbind() {
    StoreLocationSearchView target = this.target;
    // Guards against a second unbind after the target reference has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first so that any later call reaches the guard above.
    this.target = null;

    target.postalSearchContainer = null;
    target.searchFrame = null;
    target.closeIcon = null;
    target.searchInputView = null;

    // Listeners come off the saved view references, since the target's fields no longer point at
    // those views.
    viewSearchCloseIcon.setOnClickListener(null);
    viewSearchCloseIcon = null;
    ((TextView) viewSearchEditText).setOnEditorActionListener(null);
    viewSearchEditText.setOnFocusChangeListener(null);
    ((TextView) viewSearchEditText).removeTextChangedListener(watcher);
    watcher = null;
    viewSearchEditText = null;
  }
}
