/*
 * Fills one search-result row with poster tiles and tracks which tile is focused. On TV builds,
 * real view focus drives the scale animation and the parent row's detail panel, and a click opens
 * MoviesDetailActivity at once. On other builds, the first tap focuses a tile through
 * customFocusedMedia and broadcasts this row's index locally. Receivers registered by holders of
 * other rows then unfocus their own active tile, and a second tap on the focused tile opens the
 * detail screen. current_active_holder is shared by all holders of this adapter.
 */
package weiv.player.com.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.activity.media.MoviesDetailActivity;
import weiv.player.com.interfaces.ContentFocusListener;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.utils.Utils;

public class SearchResultContentAdapter extends RecyclerView.Adapter<SearchResultContentAdapter.CustomViewHolder> {

    private Context mContext;

    /**
     * Copied from the constructor argument; positions from RecyclerView index into this list.
     */
    private ArrayList<MovieItemModel> array_movies = new ArrayList<>();
    /**
     * Category key of the parent row, forwarded as the "Type" extra when a tile is opened.
     */
    private String type;
    private ContentFocusListener mListener;
    /**
     * Holder last focused by a tap in this row; null until the first tap.
     */
    private CustomViewHolder current_active_holder;
    /**
     * Position of the parent row, sent in and compared against the focus broadcasts.
     */
    private int index_media;
    /**
     * The receivers its holders registered, unregistered when a new adapter replaces this one in
     * the row, which each bind of the row does.
     */
    private ArrayList<BroadcastReceiver> array_receivers = new ArrayList<>();

    public SearchResultContentAdapter(Context mContext, int index_media, String type, ArrayList<MovieItemModel> array_movies, ContentFocusListener mListener) {
        this.mContext = mContext;
        this.type = type;
        this.mListener = mListener;
        this.array_movies.clear();
        this.array_movies.addAll(array_movies);
        this.index_media = index_media;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root layout params from the XML are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_content, null);

        return new CustomViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return array_movies.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removes every receiver the holders registered, using the same list they were added to.
        Utils.unregisterReceivers(mContext, array_receivers);
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener {
        ConstraintLayout content_item;
        ImageView img_content_item;
        int index_position;
        private LocalBroadcastManager localBroadcastManager;
        /**
         * Tap-focus flag, set only on non-TV builds.
         */
        private boolean isFocused = false;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            content_item = itemView.findViewById(R.id.item_home_content);
            // Made focusable so D-pad navigation can land on the tile.
            content_item.setFocusable(true);
            img_content_item = itemView.findViewById(R.id.img_content_item);


            itemView.setOnFocusChangeListener(this);
            itemView.setOnClickListener(this);


            // Only non-TV builds register. Each holder adds its own receiver, so one adapter may
            // hold several, and all are removed together on detach.
            if (!WeivPlayerApp.isIsTV()) {
                localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                Utils.registerReceiver(mContext, array_receivers, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A broadcast from this row carries the same index_media and is ignored.
                        // One from another row unfocuses this row's active tile: tapping in row 2
                        // sends 2, and row 0's receivers clear row 0's highlighted tile.
                        if (intent.getIntExtra("search_content_has_focus", 0) != index_media) {

                            if (current_active_holder != null && current_active_holder.isFocused) {
                                onFocusChange(current_active_holder.itemView, false);
                            }
                        }
                    }
                }, "search_content_has_focus");
            }
        }

        private void bindView(int position) {

            index_position = position;
            // index_position is stored so that focus and click handlers read the item this holder
            // currently shows.
            String image_path = array_movies.get(position).getImage_path();

            // An empty path skips Picasso and shows the placeholder. getImage_path must not return
            // null, since isEmpty is called on it.
            if (!image_path.isEmpty()) {

                try {
                    // Loads at 180 by 100 dp converted to pixels. Both memory policies apply, so
                    // the bitmap is neither read from nor kept in Picasso's memory cache, and the
                    // placeholder doubles as the error image.
                    Picasso.get().load(image_path)
                            .resize(Utils.dpTopixel(180, mContext), Utils.dpTopixel(100, mContext))
                            .placeholder(R.drawable.img_load)
                            .error(R.drawable.img_load)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .into(img_content_item);
                } catch (Exception e) {
                    // Covers exceptions thrown while building the request. Failures during the
                    // later load fall to the error() image instead.
                    img_content_item.setImageResource(R.drawable.img_load);
                }

            } else {
                img_content_item.setImageResource(R.drawable.img_load);
            }
        }

        @Override
        public void onClick(View v) {

            // On TV, focus already comes from D-pad movement, so a click opens the item directly.
            if (WeivPlayerApp.isIsTV()) {
                gotoMediaPlayer();
            } else {

                // On touch builds, the first tap focuses the tile and a second tap on the same
                // focused tile opens it.
                if (isFocused) {
                    gotoMediaPlayer();
                } else {
                    // Check if focused prev view same or not
                    customFocusedMedia(v);
                }
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {

                if (!WeivPlayerApp.isIsTV()) {
                    isFocused = true;
                }

                v.setElevation(1);
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_up_left_1_5);
                animation.setFillAfter(true);
                v.startAnimation(animation);

                // Sends the focused item's details to the parent row's listener, with an empty
                // channel name.
                String title = array_movies.get(index_position).getTitle();
                String description = array_movies.get(index_position).getDescription();
                float rating = array_movies.get(index_position).getRating();
                mListener.onItemFocused("", title, description, rating);


            } else {

                // Clears the flag on current_active_holder, which is not necessarily this holder.
                if (!WeivPlayerApp.isIsTV() && current_active_holder != null) {
                    current_active_holder.isFocused = false;
                }

                v.setElevation(0);

                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_down_left_1_5);
                animation.setFillAfter(true);
                v.startAnimation(animation);
                mListener.onItemUnFocused();
            }
        }


        private void gotoMediaPlayer() {
            // Serializes the whole model to JSON with Gson, so the detail screen receives it as
            // one string extra.
            Gson gson = new Gson();
            MovieItemModel movie = array_movies.get(index_position);

            Intent intentMedia = new Intent(mContext, MoviesDetailActivity.class);
            intentMedia.putExtra("Type", type);
            intentMedia.putExtra("Movie", gson.toJson(movie));
            mContext.startActivity(intentMedia);
        }

        /**
         * The order matters. First it broadcasts, so other rows clear. Then it unfocuses the
         * previous tile in this row if that tile sits at another position and is still focused.
         * Last, it focuses this tile and records it. For example, with tile 1 focused, a tap on
         * tile 3 unfocuses 1, focuses 3 and makes 3 current.
         */
        private void customFocusedMedia(View v) {
            Intent intent = new Intent("search_content_has_focus");
            intent.putExtra("search_content_has_focus", index_media);
            localBroadcastManager.sendBroadcast(intent);

            // On the first tap in this adapter there is no earlier tile to unfocus, so it is only
            // recorded.
            if (current_active_holder == null) {
                current_active_holder = this;
            } else {
                if (current_active_holder.index_position != index_position) {
                    if (current_active_holder.isFocused) {
                        onFocusChange(current_active_holder.itemView, false);
                    }
                }
            }

            onFocusChange(v, true);
            current_active_holder = this;
        }
    }

}
