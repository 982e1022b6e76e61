/*
 * Renders MenuModel entries as focusable tiles, each with an image and a name, and enlarges a tile
 * and shows its name while it is highlighted. The constructor copies the given list and casts the
 * Context to MenuClickListener, so the hosting context must implement that interface. On TV
 * devices real view focus drives the highlight, and each focus gain also sends a local broadcast
 * saying whether the last tile is focused. On other devices a click both reports the item and
 * simulates the focus change, using the adapter-wide current_active_holder to unhighlight the tile
 * clicked before.
 */
package weiv.player.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.interfaces.ItemFocusListener;
import weiv.player.com.interfaces.MenuClickListener;
import weiv.player.com.model.MenuModel;
import weiv.player.com.utils.Utils;

public class HomeMenuItemAdapter extends RecyclerView.Adapter<HomeMenuItemAdapter.ItemViewHolder> {

    /**
     * A new list that receives the caller's entries, so later changes to the caller's list are not
     * seen; entries are cast to MenuModel when bound, so any other type throws ClassCastException.
     */
    private ArrayList<Object> arrayMenuItem = new ArrayList<>();
    private Context mContext;
    private ItemFocusListener focusListener;
    /**
     * Last clicked holder on non-TV devices, shared by all holders so that a click on one tile can
     * unhighlight another; null until the first click.
     */
    private ItemViewHolder current_active_holder;
    private MenuClickListener mListener;


    private LocalBroadcastManager localBroadcastManager;

    public HomeMenuItemAdapter(Context context, ArrayList<Object> list, ItemFocusListener listener) {

        mContext = context;
        // Throws ClassCastException if the context does not implement MenuClickListener.
        mListener = (MenuClickListener) context;
        focusListener = listener;
        arrayMenuItem.clear();
        arrayMenuItem.addAll(list);


        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);

    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)

    {
        // Inflated with a null root, so layout parameters declared on the layout's root element
        // are not applied by the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_menu, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bindView(position);
    }


    @Override
    public int getItemCount() {

        return arrayMenuItem.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener {

        private ImageView img_menu_item;

        private TextView txt_menu_item_description;

        private String str_name = "";
        /**
         * Tracked only on the non-TV path: set on a simulated focus gain and cleared through
         * current_active_holder when another tile takes over.
         */
        private boolean isFocused = false;
        private int index_position;

        private ItemViewHolder(final View view) {
            super(view);

            view.setFocusable(true);

            img_menu_item = view.findViewById(R.id.img_menu_item);

            txt_menu_item_description = view.findViewById(R.id.txt_menu_item_detail);

            view.setOnFocusChangeListener(this);

            view.setOnClickListener(this);


        }

        private void bindView(int position) {

            index_position = position;

            str_name = ((MenuModel) arrayMenuItem.get(position)).getName();

            String str_url = ((MenuModel) arrayMenuItem.get(position)).getImageUrl();

            // With a null or empty URL no load starts and the image view is left as it was.
            if (str_url != null && !str_url.isEmpty()) {

                try {
                    // Target size is 120x70 dp converted to pixels; the two memoryPolicy calls
                    // together make Picasso neither read from nor write to its memory cache, so
                    // each bind loads the image again.
                    Picasso.get().
                            load(str_url).
                            resize(Utils.dpTopixel(120, mContext),
                                    Utils.dpTopixel(70, mContext)).
                            placeholder(R.drawable.img_load).
                            memoryPolicy(MemoryPolicy.NO_CACHE).
                            memoryPolicy(MemoryPolicy.NO_STORE).
                            error(R.drawable.img_load).
                            into(img_menu_item);

                } catch (Exception e) {
                    // Falls back to the same drawable used as placeholder and error image.
                    img_menu_item.setImageResource(R.drawable.img_load);
                }
            }


            txt_menu_item_description.setText(str_name);

        }


        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            if (WeivPlayerApp.isIsTV()) {

                if (hasFocus) {

                    actionAnimation(view, 1, R.anim.scale_up_left_1_2);

                    txt_menu_item_description.setVisibility(View.VISIBLE);

                    focusListener.onItemFocused(index_position);

                    // Action and extra share one name; the extra is true only for the final index,
                    // for example index 4 in a list of 5.
                    final Intent intent = new Intent("Is_Last_Menu");
                    intent.putExtra("Is_Last_Menu", index_position == arrayMenuItem.size() - 1);

                    localBroadcastManager.sendBroadcast(intent);

                } else {

                    actionAnimation(view, 0, R.anim.scale_down_left_1_2);
                    txt_menu_item_description.setVisibility(View.INVISIBLE);
                    focusListener.onItemUnFocused(index_position);
                }


            } else {

                if (hasFocus) {

                    isFocused = true;
                    actionAnimation(view, 1, R.anim.scale_up_left_1_2);

                    txt_menu_item_description.setVisibility(View.VISIBLE);

                    focusListener.onItemFocused(index_position);


                } else {

                    // Acts only once some tile has been clicked; the animation targets the view
                    // passed in, while the name that gets hidden and the flag that gets cleared
                    // belong to current_active_holder.
                    if (current_active_holder != null) {

                        current_active_holder.isFocused = false;
                        actionAnimation(view, 0, R.anim.scale_down_left_1_2);
                        current_active_holder.txt_menu_item_description.setVisibility(View.INVISIBLE);

                        focusListener.onItemUnFocused(index_position);

                    }
                }

            }


        }

        @Override
        public void onClick(View view) {

            if (WeivPlayerApp.isIsTV()) {

                // On TV, focus already handles the highlight, so a click only reports the item.
                mListener.onMenuItemClick(str_name, index_position);
            } else {

                mListener.onMenuItemClick(str_name, index_position);

                // An already highlighted tile is not re-animated on a repeated click.
                if (!isFocused) {

                    if (current_active_holder == null) {

                        current_active_holder = this;

                    } else {

                        if (current_active_holder.index_position != index_position) {

                            // Passes the old holder its own itemView so the scale-down runs on the
                            // old tile, not on the clicked one.
                            current_active_holder.onFocusChange(current_active_holder.itemView, false);

                        }
                    }

                    onFocusChange(view, true);

                    // Assigned only after the unfocus call, because the false branch of
                    // onFocusChange reads current_active_holder to find the old tile.
                    current_active_holder = this;


                }


            }

        }

        /**
         * Elevation 1 lifts the tile above neighbours and 0 lowers it; setFillAfter keeps the end
         * scale after the animation ends, so a tile stays enlarged until the opposite animation
         * runs.
         */
        private void actionAnimation(View view, int elevation, int anim) {

            view.setElevation(elevation);
            final Animation animation = AnimationUtils.loadAnimation
                    (mContext, anim);
            animation.setFillAfter(true);
            view.startAnimation(animation);

        }


    }


}
