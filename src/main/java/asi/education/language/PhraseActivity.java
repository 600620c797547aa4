/*
 * Resolves the category key at run time to a string-array resource and copies it into a mutable
 * list for PhraseAdapter. The list is filtered again after every edit of the search field.
 */
package asi.education.language;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import asi.education.language.adapters.PhraseAdapter;
import asi.education.language.learncroatian.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A category's phrases, from the string array that the category's key names, with a search field
 * that filters them by title as it is typed.
 */
public class PhraseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrase);
        setupToolbar(getIntent().getStringExtra("title"));

        // getIdentifier returns 0 for a key with no such array, and getStringArray then throws
        // Resources.NotFoundException.
        int arrayId = getResources().getIdentifier(getIntent().getStringExtra("key"), "array", getPackageName());
        items = new ArrayList<>(Arrays.asList(getResources().getStringArray(arrayId)));
        // Must run before the adapter is bound, since listView and emptyView are used right after
        // it.
        findViews();
        adapter = new PhraseAdapter(this, items);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        EditText edSearch = findViewById(R.id.edSearch);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is passed each time, so an emptied field brings back every
                // phrase.
                adapter.filter(s.toString());
            }
        });
    }
}
