/*
 * Fills one horizontal home row with movie, series, adult or live-TV items and reacts to focus and
 * clicks on them. Binding sets the image and, depending on the type, a watch-progress bar or guide
 * text. Gaining focus scales the item up and tells the ContentFocusListener what to show; for live
 * TV it also schedules a delayed preview that fetches the channel path and plays it through the
 * row's shared ExoPlayerManager. On touch devices the first tap focuses an item and a second tap
 * opens it, and local broadcasts let rows and the menu unfocus each other. On TV, broadcasts
 * switch whether items are focusable.
 */
package weiv.player.com.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import weiv.player.com.API;
import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.activity.media.LiveTVDetailActivity;
import weiv.player.com.activity.media.MoviesDetailActivity;
import weiv.player.com.custom.ExoPlayerManager;
import weiv.player.com.enums.Menu;
import weiv.player.com.interfaces.ContentFocusListener;
import weiv.player.com.model.ContentModel;
import weiv.player.com.model.LiveTVChannelDetailModel;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.utils.Utils;

public class HomeContentItemAdapter extends RecyclerView.Adapter<HomeContentItemAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<Object> array_content = new ArrayList<>();
    /**
     * One unrepeated copy of the items passed in, which insertContent appends again each time it
     * is called.
     */
    private ArrayList<Object> arrayUnit = new ArrayList<>();
    private ContentFocusListener mListener;
    private ExoPlayerManager playerManager;
    /**
     * Index of this row among the home rows. It is sent with content_has_focus broadcasts and
     * compared against them.
     */
    private int index_content;
    private String type;

    /**
     * The holder last focused by tap in this row on touch devices. It is shared by all holders of
     * the adapter so that one holder can unfocus another.
     */
    private ItemViewHolder current_active_item_holder;

    /**
     * The receivers its holders registered. They are unregistered when a new adapter replaces this
     * one in the row, which each bind of the row does.
     */
    private ArrayList<BroadcastReceiver> array_receivers = new ArrayList<>();

    Gson gson = new Gson();

    public HomeContentItemAdapter(Context mContext, int index_content, ArrayList<Object> array_content, String type, ContentFocusListener listener) {
        this.mContext = mContext;
        this.mListener = listener;
        this.type = type;

        this.array_content.clear();
        this.array_content.addAll(array_content);
        this.index_content = index_content;

        this.arrayUnit.clear();
        this.arrayUnit.addAll(array_content);
        // repeat short lists so the row shows at least five items
        if (!array_content.isEmpty() && array_content.size() < 5){
            // For example, 2 items give times = 5/2 = 2, so two more copies make 6 items. 3 or 4
            // items give one copy, making 6 or 8. A single item gives five copies, making 6.
            int times = 5/array_content.size();
            for (int i = 0; i< times; i++){
               this.array_content.addAll(array_content);
            }
        }
        // All holders of the row share this player manager, so any holder's stop runnable stops
        // whatever it is playing.
        playerManager = new ExoPlayerManager(this.mContext);
    }

    public void insertContent(){
        this.array_content.addAll(arrayUnit);
        // Only the new range is announced, so items already bound are left alone. For example, 6
        // items with a unit of 2 become 8, and positions 6 and 7 are inserted.
        notifyItemRangeInserted(array_content.size() - arrayUnit.size(), arrayUnit.size());
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregisters the receivers that every holder of this adapter added, so no holder keeps
        // reacting to broadcasts once the adapter leaves its RecyclerView.
        Utils.unregisterReceivers(mContext, array_receivers);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_content, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bindView(position);

    }

    @Override
    public int getItemCount() {
        return array_content.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener {

        ConstraintLayout content_item, mask_layout;
        ImageView img_content_item;
        TextView txt_pro_name, txt_pro_time;
        ProgressBar progress_movie;
        PlayerView live_player_view;

        private LocalBroadcastManager localBroadcastManager;

        /**
         * Adapter position last bound, which the focus, click and preview code use to read the
         * item.
         */
        private int index_position;
        Handler handler;
        Runnable runnable_play;
        Runnable runnable_stop;
        /**
         * Set on touch devices when the item is focused by tap. It decides whether the next tap
         * opens the item or only focuses it.
         */
        private boolean isFocused = false;

        String live_path = "";

        private ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            content_item = itemView.findViewById(R.id.item_home_content);
            content_item.setFocusable(true);


            img_content_item = itemView.findViewById(R.id.img_content_item);
            progress_movie = itemView.findViewById(R.id.progressBar_movie);
            live_player_view = itemView.findViewById(R.id.live_player_view);

            mask_layout = itemView.findViewById(R.id.mask_layout);
            txt_pro_name = itemView.findViewById(R.id.txt_pro_name);
            txt_pro_time = itemView.findViewById(R.id.txt_pro_time);

            itemView.setOnFocusChangeListener(this);
            itemView.setOnClickListener(this);


            localBroadcastManager = LocalBroadcastManager.getInstance(mContext);

            // A Handler created here uses the looper of the thread building the holder, the main
            // thread, so both runnables touch views on that thread.
            handler = new Handler();
            runnable_play = new Runnable() {
                @Override
                public void run() {
                    live_player_view.setVisibility(View.VISIBLE);

                    // Before the stream starts, the video surface is enlarged to 270 by 150 dp and
                    // shifted 50 pixels up inside the player view.
                    ViewGroup.LayoutParams lp = live_player_view.getVideoSurfaceView().getLayoutParams();
                    live_player_view.getVideoSurfaceView().setY(-50);

                    lp.width = Utils.dpTopixel(270, mContext);
                    lp.height = Utils.dpTopixel(150, mContext);
                    live_player_view.getVideoSurfaceView().requestLayout();

                    // The channel id is read when the delay ends, so it matches whatever position
                    // the holder is bound to at that moment.
                    String content_id = String.valueOf(((ContentModel) array_content.get(index_position)).getId());
                    getChannelPath(content_id);

                }
            };

            runnable_stop = new Runnable() {
                @Override
                public void run() {
                    playerManager.stopVideoPlayer();
                }
            };


            // Each holder registers its own receivers, so a row handles the same broadcast once
            // per holder. Only the first call changes anything, because onFocusChange with false
            // clears the active holder's isFocused.
            if (!WeivPlayerApp.isIsTV()) {
                BroadcastReceiver contentFocusReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A broadcast without the extra counts as row 1. Broadcasts from this
                        // row's own taps carry its index and are ignored here.
                        int other_content_index = intent.getIntExtra("content_has_focus", 1);
                        if (other_content_index != index_content) {
                            if (current_active_item_holder != null) {
                                if (current_active_item_holder.isFocused) {
                                    current_active_item_holder.onFocusChange(current_active_item_holder.itemView, false);
                                }
                            }

                        }
                    }
                };

                // Focus moving to the menu unfocuses this row's active item, whatever row index is
                // involved.
                BroadcastReceiver menuFocusReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (current_active_item_holder != null) {
                            if (current_active_item_holder.isFocused) {

                                current_active_item_holder.onFocusChange(current_active_item_holder.itemView, false);
                            }
                        }
                    }
                };
                Utils.registerReceiver(mContext, array_receivers, contentFocusReceiver, "content_has_focus");
                Utils.registerReceiver(mContext, array_receivers, menuFocusReceiver, "menu_has_focus");
            } else {
                // on TV
                Utils.registerReceiver(mContext, array_receivers, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A false Focus_State makes the item unfocusable, so D-pad focus cannot
                        // land on it. A missing extra counts as true.
                        boolean focusState = intent.getBooleanExtra("Focus_State", true);
                        if (focusState) {
                            if (!itemView.isFocusable()) {
                                itemView.setFocusable(true);
                            }
                        } else {
                            if (itemView.isFocusable()) {
                                itemView.setFocusable(false);
                            }

                        }
                    }
                }, "Focus_State");
            }

        }

        private void bindView(int index_position) {

            this.index_position = index_position;
            String imgUrl = "";

            // The row type decides which model class the items are cast to: MovieItemModel for
            // Movies and Series, ContentModel for every other type.
            if (type.equalsIgnoreCase(Menu.Movies.toString())) {
                mask_layout.setVisibility(View.GONE);

                MovieItemModel model = (MovieItemModel) array_content.get(index_position);
                imgUrl = model.getImage_path();

                // The bar is hidden for a zero length or a breakTime of "fully". Otherwise it
                // shows the percentage watched; for example, a length of 01:00:00 and a breakTime
                // of 00:15:00 give 15*100/60 = 25.
                if (model.getLength().equalsIgnoreCase("00:00:00") || model.getBreakTime().equalsIgnoreCase("fully")) {
                    progress_movie.setVisibility(View.GONE);
                } else {
                    long total_time = Utils.getPlayedMiliTime(model.getLength());
                    long current_time = Utils.getPlayedMiliTime(model.getBreakTime());

                    long progress = current_time * 100 / total_time;
                    int pg = (int) progress;
                    if (pg < 1 && progress > 0) {
                        pg = 1;
                    }

                    progress_movie.setVisibility(View.VISIBLE);
                    progress_movie.setProgress(pg);
                }


            } else if (type.equalsIgnoreCase(Menu.Series.toString())) {
                mask_layout.setVisibility(View.GONE);

                MovieItemModel model = (MovieItemModel) array_content.get(index_position);
                imgUrl = model.getImage_path();
            } else {
                if (type.equalsIgnoreCase(Menu.Adult.toString())) {
                    mask_layout.setVisibility(View.GONE);
                } else {
                    // Live-TV items show the current program. An empty title, or an empty start or
                    // end time, shows "No guide data" instead.
                    String program_title = ((ContentModel) array_content.get(index_position)).getTitle();

                    String start_time = ((ContentModel) array_content.get(index_position)).getStart_time();
                    String end_time = ((ContentModel) array_content.get(index_position)).getEnd_time();
                    if (program_title.isEmpty()) {
                        txt_pro_name.setText("No guide data");
                    } else {
                        txt_pro_name.setText(program_title);
                    }

                    if (!start_time.isEmpty() && !end_time.isEmpty()) {
                        txt_pro_time.setText(Utils.convertTimeFormatToHHMM(start_time, end_time));
                    } else {
                        txt_pro_time.setText("No guide data");
                    }
                }

                imgUrl = ((ContentModel) array_content.get(index_position)).getImgUrl();
            }

            // Picasso resizes the image to 180 by 100 dp and keeps the bitmap out of its memory
            // cache. A missing URL or a thrown exception shows the placeholder.
            if (imgUrl != null && !imgUrl.isEmpty()) {
                try {
                    Picasso.get()
                            .load(imgUrl)
                            .resize(Utils.dpTopixel(180, mContext), Utils.dpTopixel(100, mContext))
                            .placeholder(R.drawable.img_load)
                            .memoryPolicy(MemoryPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_STORE)
                            .error(R.drawable.img_load)
                            .into(img_content_item);
                } catch (Exception e) {
                    img_content_item.setImageResource(R.drawable.img_load);
                }
            } else {
                img_content_item.setImageResource(R.drawable.img_load);
            }

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (!WeivPlayerApp.isIsTV()) {
                    // On touch devices focus is tracked in isFocused. On TV the focus is announced
                    // instead through a Focused_Content broadcast.
                    isFocused = true;
                } else {
                    //just for tv
                    Intent intent = new Intent("Focused_Content");
                    intent.putExtra("Focused_Content", true);
                    localBroadcastManager.sendBroadcast(intent);
                }

                // The raised elevation draws the item over its neighbours, and fill-after keeps
                // the item at its scaled-up size after the animation ends.
                v.setElevation(1);
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_up_left_1_5);
                anim.setFillAfter(true);
                v.startAnimation(anim);

                String channel_name = "";
                String program_name = "";
                String program_desc = "";
                // Movies and Series leave channel_name empty, and all other types leave rating at
                // zero.
                float rating = 0.0f;

                if (type.equalsIgnoreCase(Menu.Movies.toString()) || type.equalsIgnoreCase(Menu.Series.toString())) {
                    MovieItemModel model = (MovieItemModel) array_content.get(index_position);
                    program_name = model.getTitle();
                    program_desc = model.getDescription();
                    rating = model.getRating();
                } else {
                    ContentModel contentModel = (ContentModel) array_content.get(index_position);
                    channel_name = contentModel.getChannelName();
                    program_name = contentModel.getTitle();
                    program_desc = contentModel.getDescription();

                    // Adult items never start the preview. Other ContentModel items begin it 3
                    // seconds after gaining focus.
                    if (!type.equalsIgnoreCase(Menu.Adult.toString())) {
                        startPlayerHandler();
                    }
                }
                mListener.onItemFocused(channel_name, program_name, program_desc, rating);
            } else {
                // The unfocus receivers call this on the active holder itself, so after the first
                // call its isFocused is false and any repeated broadcasts skip it.
                if (!WeivPlayerApp.isIsTV()) {
                    // Clears the row's active holder.
                    if (current_active_item_holder != null) {
                        current_active_item_holder.isFocused = false;
                    }
                }

                // Every type other than Movies and Series cancels a pending preview and stops
                // playback, including Adult, which never starts one.
                if (!type.equalsIgnoreCase(Menu.Movies.toString()) && !type.equalsIgnoreCase(Menu.Series.toString())) {
                    stopPlayerHandler();
                }

                v.setElevation(0);
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_down_left_1_5);
                anim.setFillAfter(true);
                v.startAnimation(anim);

                mListener.onItemUnFocused();
            }
        }

        @Override
        public void onClick(View v) {
            // On TV a click always opens the item. On touch devices the first tap focuses the
            // item, and only a tap on an already focused item opens it.
            if (WeivPlayerApp.isIsTV()) {
                onclickMedia();
            } else {
                if (isFocused) {
                    onclickMedia();
                } else {
                    customFocusChange(v);
                }
            }


        }

        private void onclickMedia() {
            if (type.equalsIgnoreCase(Menu.Movies.toString()) || type.equalsIgnoreCase(Menu.Series.toString())) {

                // Movies and Series pass the whole model as JSON to the detail screen, along with
                // the row type.
                MovieItemModel item = (MovieItemModel) array_content.get(index_position);

                Intent intent = new Intent(mContext, MoviesDetailActivity.class);
                intent.putExtra("Type", type);
                intent.putExtra("Movie", gson.toJson(item));
                mContext.startActivity(intent);
            } else {

                if (!type.equalsIgnoreCase(Menu.Adult.toString())) {
                    stopPlayerHandler();
                }

                // Live items pass the full list, repeated copies included, through WeivPlayerApp,
                // and pass this position as ChannelIndex.
                Intent intent = new Intent(mContext, LiveTVDetailActivity.class);
                WeivPlayerApp.setArray_live_content(array_content);
                intent.putExtra("Type", type);
                intent.putExtra("ChannelIndex", index_position);
                intent.putExtra("Mode", "Content");
                mContext.startActivity(intent);
            }
        }

        private void customFocusChange(View v) {
            //just for nonTV

            Intent intent = new Intent("content_has_focus");
            intent.putExtra("content_has_focus", index_content);
            localBroadcastManager.sendBroadcast(intent);

            if (current_active_item_holder == null) {
                current_active_item_holder = this;
            } else {
                // Only a different holder that is still focused gets unfocused. Tapping the active
                // position again goes straight to focusing it.
                if (current_active_item_holder.index_position != index_position) {
                    if (current_active_item_holder.isFocused) {
                        current_active_item_holder.onFocusChange(current_active_item_holder.itemView, false);
                    }
                }
            }

            onFocusChange(v, true);
            current_active_item_holder = this;

        }

        private void getChannelPath(String content_id) {

            // A form-encoded POST with the app's token and the channel id. The reply counts only
            // when result equals "success", ignoring case, and the path is taken from the first
            // element of data.
            AndroidNetworking.post(API.GET_LIVE_TV_CHANNEL_DATA_URL)
                    .addHeaders("Accept", "application/json")
                    .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                    .addBodyParameter("channelid", content_id)
                    .setContentType("application/x-www-form-urlencoded")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                if (response != null && response.getString("result").equalsIgnoreCase("success")) {

                                    JSONArray array = response.getJSONArray("data");

                                    LiveTVChannelDetailModel model = gson.fromJson(array.get(0).toString(), LiveTVChannelDetailModel.class);

                                    live_path = model.getPath();
                                    // Focus may have left while the path was fetched; then the
                                    // stop has already run and nothing plays.
                                    if (WeivPlayerApp.isIsTV() ? itemView.hasFocus() : isFocused) {
                                        playerManager.initPlayerWith(live_path, live_player_view);
                                    } else {
                                        live_player_view.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                // A missing key, an empty data array or a parse failure lands here
                                // and hides the player, just as onError does for a failed request.
                                e.printStackTrace();
                                if (!type.equalsIgnoreCase(Menu.Adult.toString())) {
                                    live_player_view.setVisibility(View.GONE);
                                    stopPlayerHandler();
                                }


                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            if (!type.equalsIgnoreCase(Menu.Adult.toString())) {
                                live_player_view.setVisibility(View.GONE);
                                stopPlayerHandler();
                            }
                        }
                    });
        }

        private void startPlayerHandler() {
            if (handler != null) {
                // The play runnable runs 3 seconds after focus, so moving quickly across items
                // starts no stream.
                handler.postDelayed(runnable_play, 3000);
            }
        }

        private void stopPlayerHandler() {
            if (handler != null) {
                // Removing the pending play before posting the stop means an item that loses focus
                // within 3 seconds never fetches or plays. A request already sent is caught by the
                // focus check in getChannelPath.
                handler.removeCallbacks(runnable_play);
                handler.post(runnable_stop);
            }

        }
    }
}
