/*
 * Shows search results as rows, one per category. Each row holds a map whose first key names the
 * category and whose movie list feeds a nested SearchResultContentAdapter. bindView picks a label
 * and icon from that key and builds a fresh child adapter for the row. It hands that adapter a
 * ContentFocusListener that shows or hides a detail group with title, description and rating, and
 * shifts the inner list's padding to match. The category button only scales up or down as it gains
 * or loses focus.
 */
package weiv.player.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import weiv.player.com.R;
import weiv.player.com.enums.Menu;
import weiv.player.com.interfaces.ContentFocusListener;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.utils.Utils;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.CustomViewHolder> {

    private Context mContext;
    /**
     * Owned outer list: the constructor and refreshResult copy the map references into it, so the
     * maps and movie lists inside are still shared with the caller.
     */
    private ArrayList<HashMap<String, ArrayList<MovieItemModel>>> array_search_result = new ArrayList<>();

    /**
     * Copies the entries, so later changes to the passed list do not show until refreshResult is
     * called.
     */
    public SearchResultAdapter(Context mContext, ArrayList<HashMap<String, ArrayList<MovieItemModel>>> array_search) {
        this.mContext = mContext;
        array_search_result.clear();
        array_search_result.addAll(array_search);
    }

    /**
     * Replaces every row and redraws the whole list, so each visible row is bound again and gets a
     * new child adapter.
     */
    public void refreshResult(ArrayList<HashMap<String, ArrayList<MovieItemModel>>> array_search) {
        array_search_result.clear();
        array_search_result.addAll(array_search);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Set explicitly because inflating with a null parent drops the root layout params from
        // the XML, which would lose the full-width row.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);


        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_result_content, null);
        view.setLayoutParams(layoutParams);

        // getItemViewType is not overridden, so viewType is always 0 here and the holder ignores
        // it.
        return new CustomViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return array_search_result.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {

        ImageButton imgBtn_content;
        RecyclerView content_recyclerView;
        Group group;
        TextView txt_content, txt_title, txt_description;
        RatingBar ratingBar;

        /**
         * Position from the latest bind, updated whenever the holder is recycled.
         */
        int index_position;

        public CustomViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            imgBtn_content = itemView.findViewById(R.id.imgBtn_content);
            imgBtn_content.setOnFocusChangeListener(this);

            content_recyclerView = itemView.findViewById(R.id.item_content_recyclerView);
            txt_content = itemView.findViewById(R.id.txt_content);
            txt_title = itemView.findViewById(R.id.txt_content_title);
            txt_description = itemView.findViewById(R.id.txt_content_description);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            group = itemView.findViewById(R.id.group_detail);

        }

        public void bindView(int position) {

            index_position = position;
            HashMap<String, ArrayList<MovieItemModel>> map_item = array_search_result.get(position);

            // Only the first key in the map's iteration order is used, so each map is expected to
            // hold one entry. An empty map makes toArray()[0] throw.
            String key_val = (String) map_item.keySet().toArray()[0];

            // A key matching neither Movies nor Series leaves the label and icon as the recycled
            // view last showed them.
            if (key_val.equals(Menu.Movies.toString())) {
                txt_content.setText(Menu.Movies.toString());
                imgBtn_content.setImageResource(R.drawable.ic_movies_search_results);
            } else if (key_val.equals(Menu.Series.toString())) {
                // A Series key is displayed with the TVShows label.
                txt_content.setText(Menu.TVShows.toString());
                imgBtn_content.setImageResource(R.drawable.ic_tvshow_search_results);
            }

            ArrayList<MovieItemModel> array_movies = map_item.get(key_val);

            // A new child adapter is built on every bind, which drops the old one's focus state.
            // The row position is passed so the child can tell its own row apart in focus
            // broadcasts.
            SearchResultContentAdapter adapter = new SearchResultContentAdapter(mContext, position, key_val, array_movies, new ContentFocusListener() {
                @Override
                public void onItemFocused(String channelName, String title, String description, float rating) {

                    // Arguments are top, bottom, left and right in dp. Showing details adds 20 dp
                    // above and below, while the 30 left and 650 right stay fixed in both states.
                    setPaddingWith(content_recyclerView, 20, 20, 30, 650);

                    group.setVisibility(View.VISIBLE);

                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
                    animation.setFillAfter(true);

                    txt_title.setText(title);
                    txt_description.setText(description);
                    // Halves the incoming rating for the bar, so a rating of 7 sets 3.5.
                    ratingBar.setRating(rating / 2);

                    group.setAnimation(animation);

                }

                @Override
                public void onItemUnFocused() {
                    // Removes the extra top and bottom padding, returning the inner list to its
                    // unfocused layout.
                    setPaddingWith(content_recyclerView, 0, 0, 30, 650);
                    group.setVisibility(View.GONE);
                }
            });

            content_recyclerView.setAdapter(adapter);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Only the category button registers this listener, so the switch has a single case.
            switch (v.getId()) {
                case R.id.imgBtn_content:

                    if (hasFocus) {
                        scaleUpCenter(v);
                    } else {
                        scaleDownCenter(v);
                    }
                    break;
            }

        }
    }

    /**
     * Elevation 1 draws the button above its neighbours, and fillAfter keeps it scaled after the
     * animation ends until scaleDownCenter runs.
     */
    private void scaleUpCenter(View view) {
        view.setElevation(1);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_up_center_1_3);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    private void scaleDownCenter(View view) {
        view.setElevation(0);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_down_center_1_3);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Takes dp values in top, bottom, left, right order, converts each with Utils.dpTopixel, then
     * passes them to setPadding in its left, top, right, bottom order.
     */
    private void setPaddingWith(View view, int top, int bottom, int left, int right) {
        int padding_top = Utils.dpTopixel(top, mContext);
        int padding_bottom = Utils.dpTopixel(bottom, mContext);
        int padding_left = Utils.dpTopixel(left, mContext);
        int padding_right = Utils.dpTopixel(right, mContext);
        view.setPadding(padding_left, padding_top, padding_right, padding_bottom);
    }

}
