package com.veltedor.MyAppUI.Contacts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;

/**
 * The Contacts tab: the organization's departments with their contacts, or the member directory by
 * letter with a search field and a fast-scroll index.
 */
public class ContactsFragment extends TabBarFragment {

    //region Variables
    private ContactsArrayAdapter adapter;
    private ListView listView;
    private EditText searchEditText;
    private ProgressBar progressBar;
    //endregion

    //region Lifecycle
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        RadioGroup modeRadioGroup = (RadioGroup) view.findViewById(R.id.modeRadioGroup);

        // The adapter starts loading the departments as soon as it exists.
        adapter = new ContactsArrayAdapter(getActivity(), 0, this);
        // The progress bar stays visible until the adapter calls dataLoaded.
        listView.setAdapter(adapter);

        modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the directory button shows the departments.
                showDirectory(checkedId == R.id.directoryRadioButton);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field on the way back to the departments must not search.
                if (adapter.getViewMode() == ContactsArrayAdapter.ViewMode.Organization)
                    return;
                // Typing in the directory switches to Search, and it stays there even when the
                // text is emptied again. Only the radio group returns to Members.
                adapter.setViewMode(ContactsArrayAdapter.ViewMode.Search);
                adapter.search(s.toString());
            }
        });
        return view;
    }
    //endregion

    //region Private Methods
    private void showDirectory(boolean directory) {
        // Hidden again only by dataLoaded, so each mode switch relies on the adapter calling back.
        progressBar.setVisibility(View.VISIBLE);
        adapter.setExtraRightMargin(directory);
        if (directory) {
            adapter.setViewMode(ContactsArrayAdapter.ViewMode.Members);
        } else {
            adapter.setViewMode(ContactsArrayAdapter.ViewMode.Organization);
            // Cleared after the Organization mode is set, so the watcher returns early instead of
            // searching.
            searchEditText.setText("");
        }
        searchEditText.setVisibility(directory ? View.VISIBLE : View.GONE);

        // The letter index shows beside the directory only (rows then leave room for it). It is
        // switched after the mode, so that it reads the sections of the new mode.
        listView.setFastScrollEnabled(directory);
        listView.setFastScrollAlwaysVisible(directory);
        // Each switch starts at the top of the list.
        listView.setSelection(0);
    }
    //endregion

    //region Public Methods
    /**
     * Called by the adapter each time it has refilled the list.
     */
    void dataLoaded() {
        // Runs for every refill, including ones that no spinner was shown for.
        progressBar.setVisibility(View.GONE);
    }
    //endregion
}
