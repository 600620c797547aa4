/*
 * Shows a list of cards, each with a title, an icon and a second string that is never displayed,
 * and reports a tap on a card to a listener with both strings. The adapter holds two parallel
 * lists and a fixed icon table, and onBindViewHolder reads all three at the same position. Every
 * row is inflated from one layout into a CardHolder, whose constructor sizes the row and the icon
 * from the screen size. bind stores the two strings that the click handler later passes on.
 * setListener must be called before rows are created, because each holder copies the listener only
 * once.
 */
package asi.education.language.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asi.education.language.util.AppUtils;
import asi.education.language.learncroatian.R;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<String> values, pins;
    private Context context;
    private CardClickListener listener;
    /**
     * One icon per position: onBindViewHolder reads images[position], so the adapter must not hold
     * more items than this array has entries.
     */
    private final int[] images = new int[]{R.drawable.icon_greetings, R.drawable.icon_food, R.drawable.icon_travel, 2131230891, 2131230923, 2131230893, 2131230886,
            2131230906, 2131230924, 2131230899, 2131230885, 2131230900, 2131230895, 2131230917, 2131230904, 2131230880,
            2131230916, 2131230921, 2131230883, 2131230860, 2131230875, 2131230919, 2131230856, 2131230913, 2131230937,
            2131230898, 2131230918, 2131230874, 2131230902, 2131230929, 2131230868, 2131230938, 2131230909, 2131230934,
            2131230884, 2131230915, 2131230935, 2131230872, 2131230865, 2131230892, 2131230858, 2131230866, 2131230881,
            2131230931, 2131230879, 2131230905, 2131230884, 2131230890, 2131230882, 2131230867, 2131230899, 2131230870,
            R.drawable.icon_nghe_ngiep, 2131230908, 2131230873, 2131230914, 2131230871, 2131230930, 2131230928,
            2131230926, 2131230922, 2131230936, 2131230886, 2131230911, 2131230869, 2131230907, 2131230901, 2131230864,
            2131230887, 2131230857, 2131230894, 2131230912, 2131230862, 2131230903, 2131230929, 2131230875, 2131230876,
            2131230861, 2131230920, 2131230861, 2131230874, 2131230877, 2131230862, 2131230890, 2131230888, R.drawable.icon_food,
            2131230912, 2131230874, 2131230882, 2131230888, 2131230859, 2131230874};

    /**
     * Both lists are kept by reference. pinItems needs at least as many entries as items, since
     * both are read at the same position. context must be an Activity, because each holder casts
     * it.
     */
    public CardAdapter(Context context, List<String> items, List<String> pinItems) {
        this.values = items;
        this.pins = pinItems;
        this.context = context;
    }

    private void bindItem(BaseCardHolder holder, String term, String pin,int image) {
        holder.bind(term, pin,image);
    }

    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null item list shows no cards instead of failing.
        return values == null ? 0 : values.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give 0 and odd positions give 2; for position 3, 3 % 2 = 1, times 2 = 2.
        // onCreateViewHolder ignores the type, so both types use the same layout.
        return position % 2 * 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String value = values.get(position);
        String pin = pins.get(position);
        // The cast holds because onCreateViewHolder only ever creates CardHolder.
        bindItem((CardHolder) holder, value, pin,images[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_recycle_adapter, parent, false);
        // The holder casts this context to Activity to read the screen size, so it must be the
        // adapter's Activity context.
        return new CardHolder(context, v, listener);
    }


    public interface CardClickListener {
        void onItemClick(String primaryMessage, String secondaryMessage);
    }

    public class CardHolder extends BaseCardHolder {

        public CardHolder(Context context, View itemView, CardClickListener listener) {
            super(context, itemView, listener);
        }

    }

    /**
     * Holds one card's views and the two strings of the item it currently shows, and handles taps
     * on the whole row.
     */
    public class BaseCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected ImageView imageView;
        protected CardClickListener listener;
        protected String primaryText, secondaryText;

        public BaseCardHolder(Context context, View itemView, CardClickListener listener) {
            super(itemView);
            this.listener = listener;
            titleView = itemView.findViewById(R.id.tvTitle);
            imageView = itemView.findViewById(R.id.imgView);
            // Throws ClassCastException if context is not an Activity.
            int height = AppUtils.getScreenHeight((Activity) context);
            int width= AppUtils.getScreenWidth((Activity) context);
            LinearLayout.LayoutParams llLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // On a 1920 by 1080 screen, the row gets a 96 px bottom margin (1920 / 20) and the
            // icon a 180 by 180 px square (1080 / 6), centered horizontally.
            llLayout.bottomMargin=height/20;
            itemView.setLayoutParams(llLayout);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width/6,width/6);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(layoutParams);

            itemView.setOnClickListener(this);

        }

        /**
         * Runs on every rebind, so the stored strings always match the item shown when onClick
         * fires.
         */
        public void bind(String term, String pin, int image) {
            this.secondaryText = pin;
            this.primaryText = term;

            titleView.setText(term);
            imageView.setImageResource(image);
        }

        @Override
        public void onClick(View v) {
            // A row created before setListener keeps a null listener and ignores taps.
            if (listener != null) {
                listener.onItemClick(primaryText, secondaryText);
            }

        }

    }
}
