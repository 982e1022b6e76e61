/*
 * Shows MenuModel entries as focusable tiles and lets a long press open a QuickAction popup with
 * Move and Cancel entries. Choosing Move shrinks the long-pressed tile, hides its name and passes
 * its index to the MoveStateListener, which is the context cast in the constructor; the next plain
 * click ends move mode through finishMoveState. Adapter-wide flags coordinate all holders:
 * isMoveState suspends focus scaling, isLongPressed consumes the click that follows a long press,
 * and isUpState and isDownState stop a scale animation from repeating. A plain click on the LiveTV
 * entry opens LiveTVActivity.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.activity.media.LiveTVActivity;
import weiv.player.com.enums.Menu;
import weiv.player.com.interfaces.MoveStateListener;
import weiv.player.com.model.MenuModel;
import weiv.player.com.utils.Utils;

public class HomeMenuOptionAdapter extends RecyclerView.Adapter<HomeMenuOptionAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * Keeps the caller's list object itself, so changes to it show up in later binds and in
     * getItemCount.
     */
    private ArrayList<Object> arrayMenu;
    private QuickAction quickAction;
    /**
     * Set on long press, before Move is even chosen, and cleared by any popup dismissal or by the
     * click that ends a move.
     */
    private boolean isMoveState = false;
    private boolean isLongPressed = false;
    private boolean isUpState = false;
    private boolean isDownState = false;
    /**
     * Holder that was long-pressed last; null until the first long press, so the Move action and
     * setFocusToTemp need one to have happened.
     */
    private ItemViewHolder temp_item;
    /**
     * Stays -1 until the first long press.
     */
    private int index_longPressed = -1;
    private MoveStateListener mlistener;

    public HomeMenuOptionAdapter(Context context, ArrayList<Object> list) {

        mContext = context;

        arrayMenu = list;

        mlistener = (MoveStateListener) context;

        // Ids 1 and 2 are what the click listener below matches on; the trailing spaces are part
        // of the shown labels.
        ActionItem moveItem = new ActionItem(1, "Move       ", R.drawable.ic_move_white);
        ActionItem cancelItem = new ActionItem(2, "Cancel     ", R.drawable.ic_close_white);

        quickAction = new QuickAction(context, 1);
        quickAction.setColorRes(R.color.colorAccent);
        quickAction.setTextColorRes(R.color.colorWhite);
        quickAction.setAnimStyle(QuickAction.Animation.REFLECT);
        quickAction.addActionItem(moveItem);
        quickAction.addActionItem(cancelItem);

        //setup the action item click listener
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(ActionItem item) {

                if (item.getActionId() == 1) {

                    isMoveState = true;

                    // Shrinks the long-pressed tile rather than anything in the popup, but only if
                    // the shared isDownState is false; the 5 px padding on each side marks the
                    // tile being moved.
                    scaleDownCenter(temp_item.item_layout);

                    temp_item.txt_description.setVisibility(View.INVISIBLE);

                    temp_item.img_menu.setPadding(5, 5, 5, 5);

                    mlistener.enableMoveState(index_longPressed);
                } else if (item.getActionId() == 2) {

                    // Dismissing triggers the dismiss listener, which turns move mode off.
                    quickAction.dismiss();
                }

            }
        });

        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {

                // Any way the popup closes clears move mode, so focus scaling resumes.
                isMoveState = false;

            }
        });
    }


    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with a null root, so the parent ignores layout parameters declared on the
        // layout's root element.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_option, null);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        holder.bindView(position);
    }

    @Override
    public int getItemCount() {

        return arrayMenu.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener, View.OnLongClickListener {

        ImageView img_menu;
        TextView txt_description;
        ConstraintLayout item_layout;
        int index_position;

        private ItemViewHolder(View itemView) {
            super(itemView);

            item_layout = itemView.findViewById(R.id.item_menu_option);

            img_menu = itemView.findViewById(R.id.img_item);


            txt_description = itemView.findViewById(R.id.txt_description);

            item_layout.setFocusable(true);

            itemView.setOnFocusChangeListener(this);

            itemView.setOnClickListener(this);

            itemView.setOnLongClickListener(this);
        }

        private void bindView(int position) {

            index_position = position;

            txt_description.setText(((MenuModel) arrayMenu.get(position)).getName());

            // The tile bound at the index stored in WeivPlayerApp.temp_menu_index requests focus
            // as it is bound.
            if ((position) == WeivPlayerApp.temp_menu_index) {

                item_layout.requestFocus();
            }

            // Expects getImageUrl to be non-null; an empty URL skips loading and leaves the view
            // as it was.
            if (!((MenuModel) arrayMenu.get(position)).getImageUrl().isEmpty()) {

                try {
                    Picasso.get().
                            load(((MenuModel) arrayMenu.get(position)).getImageUrl()).
                            resize(Utils.dpTopixel(100, mContext),
                                    Utils.dpTopixel(60, mContext)).
                            placeholder(R.drawable.img_load).
                            memoryPolicy(MemoryPolicy.NO_CACHE).
                            memoryPolicy(MemoryPolicy.NO_STORE).
                            error(R.drawable.img_load).
                            into(img_menu);

                } catch (Exception e) {
                    img_menu.setImageResource(R.drawable.img_load);
                }
            }
        }

        @Override
        public void onClick(View view) {

            // A long press returns false, so with touch input Android also delivers a click on
            // release; this branch lets that single click only reset the flag.
            if (!isLongPressed) {

                if (isMoveState) {

                    isMoveState = false;

                    // Clears the padding of temp_item, not of the clicked tile, so clicking any
                    // tile ends the move.
                    temp_item.img_menu.setPadding(0, 0, 0, 0);

                    mlistener.finishMoveState();
                } else {

                    // Menu choice is made by comparing the entry's name with the Menu constants'
                    // toString, and only the LiveTV match starts an activity.
                    if (((MenuModel) arrayMenu.get(index_position)).getName().equals(Menu.LiveTV.toString())) {

                        final Intent intent = new Intent(mContext, LiveTVActivity.class);

                        intent.putExtra("MenuName", Menu.LiveTV.toString());

                        mContext.startActivity(intent);

                    } else if (((MenuModel) arrayMenu.get(index_position)).getName().equals(Menu.LiveMovies.toString())) {


                    } else if (((MenuModel) arrayMenu.get(index_position)).getName().equals(Menu.TVShows.toString())) {


                    }

                }
            } else {

                isLongPressed = false;

            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            if (hasFocus) {

                // While moving, focus changes do not rescale, so the tile being moved keeps its
                // shrunken look.
                if (!isMoveState) {

                    scaleUpCenter(view);

                    txt_description.setVisibility(View.VISIBLE);

                }

            } else {

                if (!isMoveState) {

                    scaleDownCenter(view);
                    txt_description.setVisibility(View.INVISIBLE);

                }

            }

        }


        @Override
        public boolean onLongClick(View view) {

            // Ignored while a move is active, so a second long press cannot replace temp_item.
            if (!isMoveState) {

                isLongPressed = true;

                isMoveState = true;

                temp_item = this;

                quickAction.show(item_layout);

                index_longPressed = index_position;
            }


            return false;
        }


    }

    /**
     * Must only be called after a long press has set temp_item.
     */
    public void setFocusToTemp() {

        temp_item.item_layout.requestFocus();
    }

    /**
     * isUpState and isDownState are shared by the whole adapter, not kept per tile: after one tile
     * scales up, a scale-up on another tile is skipped until some scale-down has run in between.
     */
    private void scaleUpCenter(View view) {

        if (!isUpState) {

            view.setElevation(1);

            final Animation scale_up_center = AnimationUtils.loadAnimation
                    (mContext, R.anim.scale_up_center_1_2);
            scale_up_center.setFillAfter(true);
            view.startAnimation(scale_up_center);

            isUpState = true;
            isDownState = false;

        }

    }

    private void scaleDownCenter(View view) {

        if (!isDownState) {

            view.setElevation(0);

            final Animation scale_down_center = AnimationUtils.loadAnimation
                    (mContext, R.anim.scale_down_center_1_2);
            scale_down_center.setFillAfter(true);
            view.startAnimation(scale_down_center);

            isDownState = true;
            isUpState = false;

        }
    }

}
