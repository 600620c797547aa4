/*
 * Lists phrases, lets the user narrow them by title, and offers copy, favorite, play, record and
 * select actions on each row. The item list is the same object given to ArrayAdapter, so filter
 * rewrites it in place from a snapshot taken on its first call. Favorites are kept in memory as a
 * list of phrase strings, loaded from PreferenceStore as JSON in the constructor and written back
 * after every toggle. Tapping a row stores it in selectedPhrase and redraws all rows so only that
 * one is expanded, while play and select are handed to the listener.
 */
package asi.education.language.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import asi.education.language.RecordActivity;
import asi.education.language.util.AppUtils;
import asi.education.language.util.PreferenceStore;
import asi.education.language.learncroatian.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each item is one phrase split on "~". Field 0 is shown in koView, copied and checked against
 * favorites. Field 1, when not empty, is shown in pinView. Field 2 is the title and the only field
 * the filter searches. Bind reads fields 0 and 1 outside any try, so an entry needs at least two
 * fields; with no field 2 the row shows no title.
 */
public class PhraseAdapter extends ArrayAdapter<String> {
    /**
     * The phrase whose row is drawn expanded; a row tap sets it, and bind compares each item with
     * it by equals.
     */
    public String selectedPhrase;
    /**
     * items is the list on screen. unfilteredItems stays null until the first filter call, then
     * holds the full list as it was at that moment, and every later filter rebuilds items from it.
     */
    private List<String> items, unfilteredItems;
    private Context context;
    private PhraseActionListener listener;
    /**
     * Lowercased query from the last filter call; when it is not empty, bind highlights it in
     * titles.
     */
    private String filterText;
    private PreferenceStore store;
    private Gson gson;
    private Type listType;
    /**
     * Shared by all rows: bind reads it to pick the heart icon, and onClick edits it and saves it.
     */
    private List<String> favorites;


    public PhraseAdapter(Context context, List<String> terms) {
        super(context, 0, terms);
        this.items = terms;
        this.context = context;
        gson = new Gson();
        listType = new TypeToken<List<String>>() {
        }.getType();
        store = new PreferenceStore(context);
        String favoriteString = store.getFavorite();
        // An empty or missing saved value starts an empty favorites list.
        favorites = TextUtils.isEmpty(favoriteString) ? new ArrayList<>() : gson.fromJson(favoriteString, listType);

    }

    private void bindHolder(PhraseViewHolder holder, String term, int index) {
        holder.bind(term, index);
    }

    public void filter(String characterText) {
        // The snapshot is taken once, before the first clear, so later calls can restore or
        // refilter the full set.
        if (unfilteredItems == null) {
            unfilteredItems = new ArrayList<>();
            unfilteredItems.addAll(items);
        }
        // The query is lowercased with the default locale and checked against each title
        // lowercased the same way; "MORN" becomes "morn" and keeps the title "Good morning".
        characterText = characterText.toLowerCase(Locale.getDefault());
        items.clear();
        this.filterText = characterText;
        // An empty query restores every snapshot item.
        if (characterText.length() == 0) {
            items.addAll(unfilteredItems);
        } else {
            for (String data : unfilteredItems) {
                // An entry with fewer than three fields throws at index 2 and is left out of the
                // result.
                try {
                    if (data.split("~")[2].toLowerCase(Locale.getDefault()).contains(characterText)) {
                        items.add(data);
                    }
                } catch (Exception e) {
                    System.out.println("Exception " + data);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhraseViewHolder mainHolder = null;
        // The holder is created once per inflated row and kept in the view tag, so a recycled row
        // reuses it and only bind runs.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.detail_adapter, null);
            mainHolder = new PhraseViewHolder(context, convertView, listener);
            convertView.setTag(mainHolder);
        } else {
            mainHolder = (PhraseViewHolder) convertView.getTag();
        }
        // The index is 1-based, so the first row shows "1. ".
        bindHolder(mainHolder, items.get(position), position + 1);
        return convertView;
    }


    public void setListener(PhraseActionListener listener) {
        this.listener = listener;
    }

    public interface PhraseActionListener {

        public void onPlay(String value);

        public void onSelect(String value);
    }

    /**
     * Holds one row's views and its current phrase. One handler serves the row and all four icons,
     * which it tells apart by view id.
     */
    public class PhraseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView, pinView, koView, indexView;
        protected String phrase;
        protected ImageView favoriteIcon, playIcon, copyIcon, recordIcon;
        protected LinearLayout infoLayout;
        private LinearLayout courseLayout;
        protected PhraseActionListener listener;

        private View itemView;

        public PhraseViewHolder(Context context, View itemView, PhraseActionListener listener) {
            super(itemView);
            this.listener = listener;
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.tvTitle);
            pinView = itemView.findViewById(R.id.tvPin);
            koView = itemView.findViewById(R.id.tvKo);
            indexView = itemView.findViewById(R.id.tvIndex);
            favoriteIcon = itemView.findViewById(R.id.imgView);
            // The red tint is set once here and stays on whichever heart image bind sets later.
            favoriteIcon.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.MULTIPLY);
            recordIcon = itemView.findViewById(R.id.imgRecord);
            playIcon = itemView.findViewById(R.id.imgPlay);
            copyIcon = itemView.findViewById(R.id.imgCopy);
            infoLayout = itemView.findViewById(R.id.llInfo);
            courseLayout = itemView.findViewById(R.id.rlCourse);
            itemView.setOnClickListener(this);
            favoriteIcon.setOnClickListener(this);
            recordIcon.setOnClickListener(this);
            playIcon.setOnClickListener(this);
            copyIcon.setOnClickListener(this);
        }

        public void bind(String term, int index) {
            this.phrase = term;
            // Only the row equal to selectedPhrase shows infoLayout and the selected background.
            // Every other row is reset explicitly, because views are reused.
            if (term.equals(selectedPhrase)) {
                infoLayout.setVisibility(View.VISIBLE);
                courseLayout.setBackgroundResource(R.drawable.bg_cardview_selected);
            } else {
                courseLayout.setBackgroundResource(R.drawable.bg_cardview);
                infoLayout.setVisibility(View.GONE);
            }
            String[] fields = phrase.split("~");
            indexView.setText(index + ". ");
            // A missing field 2 throws here and is caught, so the title is not set for that
            // phrase.
            try {
                if (!TextUtils.isEmpty(filterText)) {
                    highlightMatch(titleView, fields[2], filterText);
                } else {
                    titleView.setText(fields[2]);
                }
            } catch (Exception e) {
                System.out.println("Exception " + phrase);
            }
            // A non-empty field 1 shows pinView and turns field 0 red; otherwise field 0 is black
            // and pinView is hidden.
            if (!TextUtils.isEmpty(fields[1])) {
                pinView.setVisibility(View.VISIBLE);
                pinView.setText(fields[1]);
                koView.setTextColor(AppUtils.getColorCompat(context, R.color.red));
            } else {
                koView.setTextColor(AppUtils.getColorCompat(context, R.color.black));
                pinView.setVisibility(View.GONE);

            }
            // Field 0 is hidden when it is the same text as the title; with no field 2 it stays
            // visible.
            if (fields.length > 2 && fields[0].equals(fields[2])) {
                koView.setVisibility(View.GONE);
            } else {
                koView.setVisibility(View.VISIBLE);
            }

            koView.setText(fields[0]);
            // The heart state is looked up by field 0 of the phrase.
            if (AppUtils.anyContains(fields[0], favorites)) {
                favoriteIcon.setImageResource(R.drawable.heart_on);
            } else {
                favoriteIcon.setImageResource(R.drawable.heart_off);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgCopy:
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only field 0 goes to the clipboard.
                    ClipData clip = ClipData.newPlainText("phrase", phrase.split("~")[0]);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copy to clipboard", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.imgView:
                    // The whole phrase string is added or removed, then the full list is written
                    // back through store as JSON.
                    if (!AppUtils.anyContains(phrase, favorites)) {
                        favoriteIcon.setImageResource(R.drawable.heart_on);
                        favorites.add(phrase);
                    } else {
                        favoriteIcon.setImageResource(R.drawable.heart_off);
                        favorites.remove(phrase);
                    }
                    store.setFavorite(gson.toJson(favorites, listType));
                    break;
                case R.id.imgPlay:
                    if (listener != null) {
                        listener.onPlay(phrase);
                    }
                    break;
                case R.id.imgRecord:
                    Intent recordIntent = new Intent(context, RecordActivity.class);
                    // The extra carries the whole phrase string, not just field 0.
                    recordIntent.putExtra("korean", phrase);
                    // Starting an activity from a context that is not an Activity requires
                    // NEW_TASK.
                    recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(recordIntent);
                    break;
                default:
                    selectedPhrase = phrase;
                    // Redrawing all rows makes the previously selected row collapse as well.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelect(phrase);
                    }
                    break;
            }
        }
    }

    public void highlightMatch(TextView view,String text, String filter) {
        // The match is found on lowercased copies and applied to the original text. For text "Good
        // morning" and filter "morn", the index is 5 and the end is 9, so characters 5 to 8 turn
        // bold and blue.
        String lowerCaseText = text.toLowerCase(Locale.US);

        String lowerCaseFilter = filter.toLowerCase(Locale.US);
        int filterIndex = lowerCaseText.indexOf(lowerCaseFilter);
        int filterEndIndex = filterIndex + filter.length();
        // With no match, the view's text is left unchanged.
        if (filterIndex != -1) {
            try {
                Spannable highlightedText = new SpannableString(text);
                // A single state set with no conditions makes the color apply in every state.
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{AppUtils.getColorCompat(context, R.color.word_blue)});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                highlightedText.setSpan(
                        highlightSpan
                        ,
                        filterIndex, filterEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                view.setText(highlightedText);
            } catch (Exception e) {
                view.setText(text);
            }
        }
    }

}
