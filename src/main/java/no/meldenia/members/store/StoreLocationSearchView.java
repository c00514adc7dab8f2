/*
 * Builds a store search field that inflates its own layout into this LinearLayout, binds the child
 * views and forwards focus, text, keyboard-search and close-icon events to one
 * StoreSearchCallback. The owner must call setPostalCodeSearchViewCallback before the user touches
 * the field, because the focus, submit and close paths call the callback directly. Only text
 * changes skip it when it is unset. The close icon is shown when an empty field gains focus or
 * through prepareForResults, and hidden again by tapping it.
 */
package no.meldenia.members.store;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import no.meldenia.members.R;
import no.meldenia.members.store.list.StoreSearchCallback;

public class StoreLocationSearchView extends LinearLayout {
    @BindView(R.id.postal_code_search_container) CardView postalSearchContainer;
    @BindView(R.id.search_view_edit_text) EditText searchInputView;
    @BindView(R.id.search_edit_frame) LinearLayout searchFrame;
    @BindView(R.id.search_close_icon) ImageView closeIcon;
    /**
     * Receives every search event from this view; it stays null until
     * setPostalCodeSearchViewCallback runs.
     */
    StoreSearchCallback callback;

    public StoreLocationSearchView(Context context) {
        super(context);
        initView(context);
    }

    public StoreLocationSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflating with this view as the root makes the layout's children children of this
     * LinearLayout. ButterKnife.bind must follow the inflation, because the views it looks up by
     * id only exist afterwards.
     */
    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.store_location_search_view, this);
        ButterKnife.bind(this);
    }

    public void setPostalCodeSearchViewCallback(StoreSearchCallback callback) {
        this.callback = callback;
    }

    @OnFocusChange(R.id.search_view_edit_text)
    protected void onFocusChanged(View view, boolean hasFocus) {
        // Only a focus gain on an empty field shows the close icon and reports focus. Focusing a
        // field that already holds text does nothing, and losing focus is ignored.
        if (hasFocus && isSearchEmpty()) {
            showCloseIcon();
            callback.onSearchFocused();
        }
    }

    @OnTextChanged(value = R.id.search_view_edit_text, callback = OnTextChanged.Callback.TEXT_CHANGED)
    protected void onTextChanged(Editable editable) {
        // For example, deleting the last character leaves length 0 and reports
        // onSearchTextCleared, while typing "0" into an empty field gives length 1 and reports
        // onSearchTextChanged. Both calls are skipped while no callback is set.
        if (editable.length() == 0 && callback != null) {
            callback.onSearchTextCleared();
        } else if (editable.length() > 0 && callback != null) {
            callback.onSearchTextChanged();
        }
    }

    public void performSearch() {
        // Submits the raw text with no trimming, so an empty query can be submitted.
        callback.onSearchSubmitted(searchInputView.getText().toString());
    }

    @OnEditorAction(R.id.search_view_edit_text)
    boolean onKeyBoardEvent(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the keyboard's search action; any other action returns false so
        // the EditText keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;
    }

    @OnClick(R.id.search_close_icon)
    void onSearchCloseClicked() {
        closeIcon.setVisibility(GONE);
        // setText runs the bound text watcher, so onTextChanged reports a cleared field before the
        // reset and cleared calls below.
        searchInputView.setText("");
        notifySearchCleared();
        callback.onSearchCleared();
    }

    private void notifySearchCleared() {
        callback.onSearchReset();
    }

    private boolean isSearchEmpty() {
        return searchInputView.getText().toString().length() == 0;
    }

    /**
     * Shows the close icon, so search results brought back on screen can be cleared.
     */
    public void prepareForResults() {
        showCloseIcon();
    }

    public void showCloseIcon() {
        closeIcon.setVisibility(VISIBLE);
    }

    @Override
    public boolean hasFocus() {
        // Reports the focus of the input field rather than of this container, so callers asking
        // whether the search is focused see the EditText's state.
        return searchInputView.hasFocus();
    }
}
