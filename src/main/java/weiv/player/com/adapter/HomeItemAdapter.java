/*
 * Drives a home screen list: row 0 is a header with search, settings and a clock, row 1 is a
 * horizontal menu strip, and each later row is a horizontal content strip, with row p (p ≥ 1)
 * backed by array_home[p - 1]. getItemViewType returns the position itself, so each row gets its
 * own view type and its own holder layout. The flags isOption, isUnfold and isMoved, plus
 * index_row and index_moved, live on the adapter and are shared by all holders. Holder focus and
 * click callbacks change them and often call notifyDataSetChanged, and onBindViewHolder reads them
 * to put focus back after a 200 ms delay. Row moving is handed to UnfoldStateListener, and the
 * owner pushes the new order back through updateHome.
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
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import weiv.player.com.Constant;
import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.enums.Menu;
import weiv.player.com.enums.Option;
import weiv.player.com.interfaces.ContentButtonFocusListener;
import weiv.player.com.interfaces.ContentFocusListener;
import weiv.player.com.interfaces.ItemFocusListener;
import weiv.player.com.interfaces.MenuOptionClickListener;
import weiv.player.com.interfaces.UnfoldStateListener;
import weiv.player.com.model.HomeColumnModel;
import weiv.player.com.utils.SharePrefUtil;
import weiv.player.com.utils.Utils;

public class HomeItemAdapter extends RecyclerView.Adapter<HomeItemAdapter.CustomViewHolder> {
    /**
     * A private copy of the caller's columns. Row p shows element p - 1, because row 0 is the
     * header and has no entry here.
     */
    private ArrayList<HomeColumnModel> array_home;
    private Context mContext;
    /**
     * Option mode. While it is set, the row icons get wider start margins and the horizontal
     * labels slide in. It is turned off by any menu or content item focus, and it decides which
     * view onBindViewHolder focuses.
     */
    private boolean isOption;
    private MenuOptionClickListener mListener;
    private HomeMenuItemAdapter menu_adapter;
    /**
     * One menu list shared by the adapter. Each bind of row 1 refills it from array_home[0], and
     * refreshMenu replaces it.
     */
    private ArrayList<Object> array_menu;
    private ContentButtonFocusListener cbListener;
    private UnfoldStateListener uListener;
    /**
     * True while a row is being moved. bindView paints row index_moved with the accent colour, and
     * only that row shows the unfold button.
     */
    private boolean isUnfold;
    /**
     * One-shot request to focus row index_moved. onBindViewHolder clears it once that row has been
     * focused.
     */
    private boolean isMoved;
    private String type;
    /**
     * Set by the header holder's constructor and read by refreshClock, so it is null until row 0
     * has been created.
     */
    private TextClock txt_clock;
    /**
     * The row that gets focus after a rebind. It starts at 1, the menu row, and is updated by
     * every focus change in a row.
     */
    private int index_row = 1;

    /**
     * The row taking part in a move; -1 matches no row, since positions start at 0.
     */
    private int index_moved = -1;

    public HomeItemAdapter(Context context, ArrayList<HomeColumnModel> home_list, String menu_type, MenuOptionClickListener listener,
                           ContentButtonFocusListener buttonFocusListener, UnfoldStateListener unfoldListener) {
        // Both lists are created fresh, so the clear calls below find them already empty.
        // home_list is copied rather than kept, so later edits by the caller to that list do not
        // reach the adapter.
        array_home = new ArrayList<>();
        array_menu = new ArrayList<>();
        isOption = false;
        isUnfold = false;
        isMoved = false;
        this.mContext = context;
        this.mListener = listener;
        array_home.clear();
        array_home.addAll(home_list);
        this.cbListener = buttonFocusListener;
        this.uListener = unfoldListener;
        array_menu.clear();
        this.type = menu_type;
    }

    /**
     * Replaces the data and the move state together, then rebinds every row. Passing isMoved true
     * with index_moved set makes onBindViewHolder focus that row, but only when unfold is false
     * and option mode is on.
     */
    public void updateHome(ArrayList<HomeColumnModel> list, boolean isUnfold, int index_moved, boolean isMoved) {
        array_home.clear();
        array_home.addAll(list);
        this.isUnfold = isUnfold;
        this.index_moved = index_moved;
        this.isMoved = isMoved;
        notifyDataSetChanged();
    }

    /**
     * viewType equals the position (see getItemViewType): 0 inflates the header, 1 the menu strip,
     * and anything higher a content strip.
     */
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.LayoutParams params;
        // Inflating with a null parent drops the layout's own root params, so width MATCH_PARENT
        // and height WRAP_CONTENT are set here.
        params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        if (viewType == 0) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_search, null);
            // setMargins takes raw pixels, so the header's 8-unit margins do not scale with screen
            // density.
            params.setMargins(8, 0, 8, 8);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_menu, null);
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_content, null);
        }
        itemView.setLayoutParams(params);
        return new CustomViewHolder(itemView, viewType);
    }

    /**
     * Binds the row at once, but defers the focus request by 200 ms so the view is attached and
     * laid out before it is asked to take focus.
     */
    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {
        customViewHolder.bindView(position);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the row named by index_row takes focus. In option mode the whole row view
                // is focused, except the header. Otherwise row 1 focuses its menu strip and rows
                // from 2 up focus their content strip. For example, index_row = 3 with isOption
                // false focuses row 3's content_recyclerview.
                if (position == index_row) {
                    if (isOption) {
                        if (position > 0) {
                            customViewHolder.itemView.requestFocus();
                        }
                    } else {
                        if (index_row == 1) {
                            customViewHolder.menu_recyclerview.requestFocus();
                        } else if (index_row > 1) {
                            customViewHolder.content_recyclerview.requestFocus();
                        }
                    }
                }
            }
        }, 200);
        // Runs right away, not after the delay. Clearing isMoved first means only the first bind
        // of row index_moved grabs focus, and later rebinds do not steal it again.
        if (!isUnfold && isOption && isMoved) {
            if (position == index_moved) {
                isMoved = false;
                customViewHolder.itemView.requestFocus();
            }
        }
    }


    @Override
    public int getItemCount() {
        // One extra slot for the header row, so an empty array_home still shows the header.
        return array_home.size() + 1;
    }

    /**
     * Each holder keeps only the views of its own row kind; the others stay null. bindView
     * therefore must touch only the fields of the branch that matches its position.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        /**
         * The position of the last bind. Listener callbacks read it later to report which row they
         * came from.
         */
        int index_position;
        /**
         * Built per holder and attached to the content strip at bind time. The scroll listener
         * asks it for the last fully visible item.
         */
        private LinearLayoutManager lyManger;
        ImageButton imgBtn_search;
        ImageButton imgBtn_setting;
        ImageButton imgBtn_option;
        TextView txt_option_menu;
        TextView txt_option_menu_horizon;
        RecyclerView menu_recyclerview;
        ConstraintLayout layout_content;
        ImageButton imgBtn_content;
        ImageButton imgBtn_navigate;
        ImageButton imgBtn_unfold;
        TextView txt_content;
        TextView txt_content_horizon;
        RecyclerView content_recyclerview;
        TextView txt_content_title;
        Group group_live_detail;
        TextView txt_content_description;
        TextView txt_content_channel_name;
        RatingBar ratingBar;
        /**
         * The receivers the last bind registered. The next bind unregisters them before it
         * registers its own.
         */
        ArrayList<BroadcastReceiver> array_receivers = new ArrayList<>();

        private CustomViewHolder(View itemView, int viewtype) {
            super(itemView);
            this.lyManger = new LinearLayoutManager(mContext);
            lyManger.setOrientation(RecyclerView.HORIZONTAL);
            // The same 0 / 1 / other split as onCreateViewHolder, so the ids looked up here always
            // belong to the inflated layout.
            if (viewtype == 0) {
                imgBtn_search = itemView.findViewById(R.id.imgBtn_search);
                imgBtn_setting = itemView.findViewById(R.id.imgBtn_setting);
                txt_clock = itemView.findViewById(R.id.txt_clock);
            } else if (viewtype == 1) {
                imgBtn_option = itemView.findViewById(R.id.imgBtn_option);
                txt_option_menu = itemView.findViewById(R.id.txt_option_menu);
                txt_option_menu_horizon = itemView.findViewById(R.id.txt_option_menu_horizon);
                menu_recyclerview = itemView.findViewById(R.id.home_item_recycler);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
                mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                menu_recyclerview.setLayoutManager(mLayoutManager);

            } else {
                layout_content = itemView.findViewById(R.id.content_item);
                imgBtn_content = itemView.findViewById(R.id.imgBtn_content);
                imgBtn_navigate = itemView.findViewById(R.id.imgBtn_navigate);
                imgBtn_unfold = itemView.findViewById(R.id.imgBtn_unfold);
                txt_content = itemView.findViewById(R.id.txt_content);
                txt_content_horizon = itemView.findViewById(R.id.txt_content_horizon);
                content_recyclerview = itemView.findViewById(R.id.item_content_recyclerView);
                // This horizontal manager is replaced by lyManger when the row is bound.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
                mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                content_recyclerview.setLayoutManager(mLayoutManager);
                txt_content_title = itemView.findViewById(R.id.txt_content_title);
                group_live_detail = itemView.findViewById(R.id.group_live_detail);
                txt_content_description = itemView.findViewById(R.id.txt_content_description);
                txt_content_channel_name = itemView.findViewById(R.id.txt_content_channel_name);
                ratingBar = itemView.findViewById(R.id.ratingBar);
            }

        }

        private void bindView(int position) {
            // Drops the receivers of the previous bind before new ones are registered below, so a
            // rebound row never holds two receivers for the same action.
            Utils.unregisterReceivers(mContext, array_receivers);
            // While a move is in progress, only the moving row is highlighted. Every other case
            // resets to transparent, because this holder may have been highlighted by an earlier
            // bind.
            if (isUnfold) {
                if (position == index_moved) {
                    itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
                } else {
                    itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorTransparent));
                }
            } else {
                itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorTransparent));
            }
            this.index_position = position;
            if (position == 0) {
                imgBtn_search.setOnClickListener(CustomViewHolder.this);
                imgBtn_setting.setOnClickListener(CustomViewHolder.this);

                // The stored setting defaults to 24-hour when none is saved. A value matching
                // neither constant leaves the clock's current pattern unchanged.
                String setting_type = SharePrefUtil.getString(mContext, "ClockType", Constant.HOURS_24);
                if (setting_type.equals(Constant.HOURS_24)) {
                    txt_clock.setFormat12Hour(Constant.HOURS_FORMAT_24);
                } else if (setting_type.equals(Constant.HOURS_12)) {
                    txt_clock.setFormat12Hour(Constant.HOURS_FORMAT_12);
                }

                // The search icon sits further in during option mode (105 dp against 35 dp),
                // matching the option and content icons below (110 dp against 40 dp).
                if (isOption) {
                    setMarginLayout(imgBtn_search, 105);
                } else {
                    setMarginLayout(imgBtn_search, 35);
                }

                // Moving down from either header button goes to row 1's menu strip, and moving
                // right from settings goes there as well.
                imgBtn_search.setNextFocusDownId(R.id.home_item_recycler);
                imgBtn_setting.setNextFocusDownId(R.id.home_item_recycler);
                imgBtn_setting.setNextFocusRightId(R.id.home_item_recycler);
                if (WeivPlayerApp.isIsTV()) {
                    BroadcastReceiver Menubroadcast = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // A missing Focus_State extra counts as true, so a broadcast without
                            // it makes both header buttons focusable. The isFocusable checks skip
                            // calls that would change nothing.
                            if (intent.getBooleanExtra("Focus_State", true)) {
                                if (!imgBtn_search.isFocusable()) {
                                    imgBtn_search.setFocusable(true);
                                }
                                if (!imgBtn_setting.isFocusable()) {
                                    imgBtn_setting.setFocusable(true);
                                }
                            } else {
                                if (imgBtn_search.isFocusable()) {
                                    imgBtn_search.setFocusable(false);
                                }
                                if (imgBtn_setting.isFocusable()) {
                                    imgBtn_setting.setFocusable(false);
                                }
                            }
                        }
                    };
                    Utils.registerReceiver(mContext, array_receivers, Menubroadcast, "Focus_State");

                    // Unlike Focus_State, a Focus_Settings broadcast only ever restores
                    // focusability and never removes it.
                    BroadcastReceiver Settingsbroadcast = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (!imgBtn_search.isFocusable()) {
                                imgBtn_search.setFocusable(true);
                            }
                            if (!imgBtn_setting.isFocusable()) {
                                imgBtn_setting.setFocusable(true);
                            }
                        }
                    };
                    Utils.registerReceiver(mContext, array_receivers, Settingsbroadcast, "Focus_Settings");
                }

            } else {
                if (position == 1) {
                    // Row 1 always reads column 0, since index_position - 1 is 0 here.
                    txt_option_menu.setText(array_home.get(index_position - 1).getOptionModel().getName());
                    txt_option_menu_horizon.setText(array_home.get(index_position - 1).getOptionModel().getName());
                    String img_url = array_home.get(index_position - 1).getOptionModel().getImageurl();
                    if (img_url != null && !img_url.isEmpty()) {
                        try {
                            // The icon is resized to 40 dp square and kept out of Picasso's memory
                            // cache, so each bind fetches it again. ic_menu shows while loading
                            // and on failure. An exception thrown while setting up the request
                            // also falls back to ic_menu. With a null or empty URL, the button
                            // keeps whatever image it already had.
                            Picasso.get().load(img_url).resize(Utils.dpTopixel(40, mContext), Utils.dpTopixel(40, mContext)).placeholder(R.drawable.ic_menu).memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .memoryPolicy(MemoryPolicy.NO_STORE).error(R.drawable.ic_menu).into(imgBtn_option);
                        } catch (Exception e) {
                            imgBtn_option.setImageResource(R.drawable.ic_menu);
                        }

                    }
                    imgBtn_option.setOnClickListener(CustomViewHolder.this);
                    imgBtn_option.setOnFocusChangeListener(CustomViewHolder.this);
                    if (WeivPlayerApp.isIsTV()) {
                        BroadcastReceiver broadcast = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (intent.getBooleanExtra("Focus_State", true)) {
                                    if (!imgBtn_option.isFocusable()) {
                                        imgBtn_option.setFocusable(true);
                                    }
                                } else {
                                    if (imgBtn_option.isFocusable()) {
                                        imgBtn_option.setFocusable(false);
                                    }
                                }
                            }
                        };
                        Utils.registerReceiver(mContext, array_receivers, broadcast, "Focus_State");
                    }

                    // Option mode swaps the labels: the stacked label is hidden but keeps its
                    // space (INVISIBLE), and the horizontal one slides in. Otherwise the
                    // horizontal label is removed and the stacked one shown.
                    if (isOption) {
                        setMarginLayout(imgBtn_option, 110);
                        txt_option_menu.setVisibility(View.INVISIBLE);
                        actionToRight(txt_option_menu_horizon);
                    } else {
                        setMarginLayout(imgBtn_option, 40);
                        txt_option_menu.setVisibility(View.VISIBLE);
                        actionToLeft(txt_option_menu_horizon);
                    }
                    array_menu.clear();
                    array_menu.addAll(array_home.get(index_position - 1).getCol_arraylist());
                    // A new menu adapter is built on every bind, wrapping the shared array_menu
                    // list.
                    menu_adapter = new HomeMenuItemAdapter(mContext, array_menu, new ItemFocusListener() {
                        @Override
                        public void onItemFocused(int item_position) {
                            // Focusing a menu item makes row 1 the focus target and leaves option
                            // mode. The full rebind that follows relies on index_row to put focus
                            // back in this strip.
                            index_row = index_position;
                            if (isOption) {
                                isOption = false;
                                notifyDataSetChanged();
                            }

                            if (WeivPlayerApp.isIsTV()) {
                                // setPaddingWith takes top, bottom, left, right. For example, (10,
                                // 30, 30, 650) pads 30 dp on the left, 10 dp on top, 650 dp on the
                                // right and 30 dp on the bottom. The large right pad appears only
                                // on TV.
                                setPaddingWith(menu_recyclerview, 10, 30, 30, 650);
                            } else {
                                setPaddingWith(menu_recyclerview, 10, 30, 30, 80);
                            }
                        }

                        @Override
                        public void onItemUnFocused(int item_position) {
                            if (WeivPlayerApp.isIsTV()) {
                                // On unfocus, top and bottom padding drop to 0. The right pad on
                                // phones grows from 80 dp to 160 dp.
                                setPaddingWith(menu_recyclerview, 0, 0, 30, 650);
                            } else {
                                setPaddingWith(menu_recyclerview, 0, 0, 30, 160);
                            }
                        }
                    });
                    menu_recyclerview.setAdapter(menu_adapter);
                } else {
                    // Content rows read column position - 1, so row 2 shows column 1.
                    txt_content.setText(array_home.get(index_position - 1).getOptionModel().getName());
                    txt_content_horizon.setText(array_home.get(index_position - 1).getOptionModel().getName());
                    String img_url = array_home.get(index_position - 1).getOptionModel().getImageurl();
                    if (img_url != null && !img_url.isEmpty()) {
                        try {
                            Picasso.get().load(img_url).resize(Utils.dpTopixel(40, mContext), Utils.dpTopixel(40, mContext)).placeholder(R.drawable.ic_menu).memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .memoryPolicy(MemoryPolicy.NO_STORE).error(R.drawable.ic_menu).into(imgBtn_content);
                        } catch (Exception e) {
                            imgBtn_content.setImageResource(R.drawable.ic_menu);
                        }

                    }
                    imgBtn_content.setOnClickListener(CustomViewHolder.this);
                    imgBtn_content.setOnFocusChangeListener(CustomViewHolder.this);
                    imgBtn_navigate.setOnClickListener(CustomViewHolder.this);
                    imgBtn_navigate.setOnFocusChangeListener(CustomViewHolder.this);
                    imgBtn_unfold.setOnClickListener(CustomViewHolder.this);
                    imgBtn_unfold.setOnFocusChangeListener(CustomViewHolder.this);

                    // Leaving option mode also hides the navigate button. It comes back when the
                    // content icon gains focus (see onFocusChange).
                    if (isOption) {
                        setMarginLayout(imgBtn_content, 110);
                        txt_content.setVisibility(View.INVISIBLE);
                        actionToRight(txt_content_horizon);
                    } else {
                        setMarginLayout(imgBtn_content, 40);
                        txt_content.setVisibility(View.VISIBLE);
                        actionToLeft(txt_content_horizon);
                        imgBtn_navigate.setVisibility(View.GONE);
                    }

                    if (WeivPlayerApp.isIsTV()) {
                        BroadcastReceiver broadcast = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (intent.getBooleanExtra("Focus_State", true)) {
                                    if (!imgBtn_content.isFocusable()) {
                                        imgBtn_content.setFocusable(true);
                                    }
                                } else {
                                    if (imgBtn_content.isFocusable()) {
                                        imgBtn_content.setFocusable(false);
                                    }
                                }
                            }
                        };
                        Utils.registerReceiver(mContext, array_receivers, broadcast, "Focus_State");
                    }

                    // Only the row being moved shows the unfold button, and on that row it takes
                    // the place of the navigate button.
                    if (isUnfold && index_position == index_moved) {
                        imgBtn_unfold.setVisibility(View.VISIBLE);
                        imgBtn_navigate.setVisibility(View.GONE);
                    } else {
                        imgBtn_unfold.setVisibility(View.GONE);
                    }
                    // The column index passed in is position - 1, the same index used into
                    // array_home. A new adapter is built on each bind, with the current menu type.
                    final HomeContentItemAdapter content_adapter = new HomeContentItemAdapter(mContext, index_position - 1,
                            array_home.get(index_position - 1).getCol_arraylist(), type, new ContentFocusListener() {
                        @Override
                        public void onItemFocused(String channelName, String title, String description, float rating) {
                            // The details are filled in only while the group is hidden. While it
                            // stays visible, later focus events in the same row leave the text as
                            // it was until onItemUnFocused hides the group again.
                            if (group_live_detail.getVisibility() == View.GONE) {
                                if (WeivPlayerApp.isIsTV()) {
                                    setPaddingWith(content_recyclerview, 40, 30, 30, 600);
                                } else {
                                    setPaddingWith(content_recyclerview, 40, 30, 30, 160);
                                }
                                group_live_detail.setVisibility(View.VISIBLE);
                                // The single fade-in animation object is shared by several views.
                                // setFillAfter keeps them at full opacity once it ends.
                                Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
                                fadeInAnimation.setFillAfter(true);
                                txt_content_description.setText(description);
                                txt_content_description.setAnimation(fadeInAnimation);
                                txt_content_channel_name.setAnimation(fadeInAnimation);
                                // Movies and Series show the title in the channel name slot, along
                                // with a rating bar. Other types show the channel name there and
                                // the title in its own view.
                                if (type.equalsIgnoreCase(Menu.Movies.toString()) || type.equalsIgnoreCase(Menu.Series.toString())) {
                                    txt_content_channel_name.setText(title);
                                    ratingBar.setVisibility(View.VISIBLE);
                                    ratingBar.setFocusable(false);
                                    // The rating is halved before it is shown. For example, 7.0
                                    // becomes 3.5 stars, which fits a value on a 0 to 10 scale
                                    // shown on a five-star bar.
                                    ratingBar.setRating(rating/2);
                                    txt_content_title.setVisibility(View.GONE);
                                    ratingBar.setAnimation(fadeInAnimation);

                                } else {
                                    txt_content_channel_name.setText(channelName);
                                    txt_content_title.setVisibility(View.VISIBLE);
                                    txt_content_title.setText(title);
                                    txt_content_title.startAnimation(fadeInAnimation);
                                }
                                // As with the menu strip, this row becomes the focus target and
                                // option mode is left with a full rebind.
                                index_row = index_position;
                                if (isOption) {
                                    isOption = false;
                                    notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onItemUnFocused() {
                            // Resets the padding and hides all three detail views, so the next
                            // focus event passes the GONE check above and refills them.
                            if (group_live_detail.getVisibility() == View.VISIBLE) {
                                if (WeivPlayerApp.isIsTV()) {
                                    setPaddingWith(content_recyclerview, 0, 0, 30, 600);
                                } else {
                                    setPaddingWith(content_recyclerview, 0, 0, 30, 160);
                                }
                                group_live_detail.setVisibility(View.GONE);
                                txt_content_title.setVisibility(View.GONE);
                                ratingBar.setVisibility(View.GONE);
                            }
                        }
                    });

                    // Swaps in this holder's lyManger so the scroll listener below measures the
                    // same manager the strip uses.
                    content_recyclerview.setLayoutManager(lyManger);
                    // Without clearing, every rebind of this holder would add another listener,
                    // and one idle event would load more than once.
                    content_recyclerview.clearOnScrollListeners();
                    content_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            int lastCompletelyVisiblePosition = lyManger.findLastCompletelyVisibleItemPosition();
                            // Load more content when fewer than 7 items remain past the last visible one
                            if (newState == RecyclerView.SCROLL_STATE_IDLE && (content_adapter.getItemCount() - lastCompletelyVisiblePosition - 1 < 7))
                                content_adapter.insertContent();
                        }
                    });
                    // The adapter is set after the layout manager and scroll listener are in
                    // place. The detail views then start hidden on every bind.
                    content_recyclerview.setAdapter(content_adapter);
                    group_live_detail.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The four main buttons each send an Option string to the owner. Navigate and unfold are
         * handled here instead, and they drive the move flow.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBtn_search) {
                mListener.onMenuOptionClick(Option.Search.toString());
            } else if (v.getId() == R.id.imgBtn_setting) {
                mListener.onMenuOptionClick(Option.Settings.toString());
            } else if (v.getId() == R.id.imgBtn_option) {
                mListener.onMenuOptionClick(Option.Menu.toString());
            } else if (v.getId() == R.id.imgBtn_content) {
                mListener.onMenuOptionClick(Option.Content.toString());
            } else if (v.getId() == R.id.imgBtn_navigate) {
                // Navigate does not start a move. It only reveals the unfold button and moves
                // focus to it, so a second click there starts the move.
                imgBtn_unfold.setVisibility(View.VISIBLE);
                imgBtn_unfold.requestFocus();
            } else if (v.getId() == R.id.imgBtn_unfold) {
                // isUnfold is the adapter's flag, so it is shared by all rows. The first unfold
                // click highlights this row and sends its position to enableMoveState. The next
                // unfold click, from any row showing the button, ends the move through
                // finishMoveState. The owner is then expected to push the new order through
                // updateHome.
                if (!isUnfold) {
                    isUnfold = true;
                    itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
                    imgBtn_navigate.setVisibility(View.GONE);
                    uListener.enableMoveState(index_position);
                } else {
                    isUnfold = false;
                    imgBtn_unfold.setVisibility(View.GONE);
                    uListener.finishMoveState();

                }
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on both gain and loss of focus, so index_row ends up as the row of the most
            // recent focus event.
            index_row = index_position;
            if (v.getId() == R.id.imgBtn_option) {
                if (hasFocus) {
                    // The scale animations keep their final state, so a focused button stays
                    // enlarged until it loses focus. Content buttons also show the navigate button
                    // on focus.
                    scaleUpCenter(v);
                    cbListener.onButtonFocused(index_position);
                } else {
                    scaleDownCenter(v);

                }
            } else if (v.getId() == R.id.imgBtn_content) {
                if (hasFocus) {
                    scaleUpCenter(v);
                    cbListener.onButtonFocused(index_position);
                    imgBtn_navigate.setVisibility(View.VISIBLE);
                } else {
                    scaleDownCenter(v);

                }
            }
        }
    }


    /**
     * Replaces the shared menu list and rebinds only row 1.
     */
    public void refreshMenu(ArrayList<Object> list) {
        array_menu.clear();
        array_menu.addAll(list);
        notifyItemChanged(1);
    }

    /**
     * The type is stored first, so rebound content rows build their adapters with the new menu
     * type. Content rows run from position 2 to array_home.size(), which is size - 1 rows; for
     * example, 5 columns give rows 2 to 5, 4 rows. Removal is reported with the old size before
     * the list is replaced, and insertion with the new size after. Rows 0 and 1 are not notified.
     */
    public void refreshContent(ArrayList<HomeColumnModel> list, String menu_type) {
        this.type = menu_type;
        notifyItemRangeRemoved(2, array_home.size() - 1);
        array_home.clear();
        array_home.addAll(list);
        notifyItemRangeInserted(2, array_home.size() - 1);
    }

    /**
     * Updates the live header clock without rebinding it. Because it writes to txt_clock directly,
     * it must only be called after row 0 has been created. A type matching neither constant
     * changes nothing.
     */
    public void refreshClock(String type) {
        if (type.equals(Constant.HOURS_12)) {
            txt_clock.setFormat12Hour(Constant.HOURS_FORMAT_12);
        } else if (type.equals(Constant.HOURS_24)) {
            txt_clock.setFormat12Hour(Constant.HOURS_FORMAT_24);
        }

    }

    /**
     * Makes the view visible, then plays the slide animation. Fill-after keeps the view at the
     * animation's end position.
     */
    private void actionToRight(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.option_right);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Hides the view at once, with no animation to match actionToRight.
     */
    private void actionToLeft(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Enters option mode and rebinds every row. It does nothing if option mode is already on,
     * which avoids a needless full rebind.
     */
    private void refreshOptionMode() {

        if (!isOption) {
            isOption = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Elevation 1 draws the enlarged button above its neighbours. scaleDownCenter sets it back to
     * 0.
     */
    private void scaleUpCenter(View view) {
        view.setElevation(1);
        Animation scaleUpCenter_1_3 = AnimationUtils.loadAnimation(mContext, R.anim.scale_up_center_1_3);
        scaleUpCenter_1_3.setFillAfter(true);
        view.startAnimation(scaleUpCenter_1_3);
    }

    private void scaleDownCenter(View view) {
        view.setElevation(0);
        Animation scaleDownCenter_1_3 = AnimationUtils.loadAnimation(mContext, R.anim.scale_down_center_1_3);
        scaleDownCenter_1_3.setFillAfter(true);
        view.startAnimation(scaleDownCenter_1_3);
    }

    /**
     * Edits the view's current params in place. The view's params must be MarginLayoutParams, or
     * the cast throws ClassCastException.
     */
    private void setMarginLayout(View view, int dp) {
        int pixel = Utils.dpTopixel(dp, mContext);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMarginStart(pixel);
    }

    /**
     * The arguments are in top, bottom, left, right order, but View.setPadding takes left, top,
     * right, bottom, so they are reordered here after conversion to pixels.
     */
    private void setPaddingWith(View view, int top, int bottom, int left, int right){
        int pixel_top = Utils.dpTopixel(top, mContext);
        int pixel_bottom = Utils.dpTopixel(bottom, mContext);
        view.setPadding(Utils.dpTopixel(left, mContext), pixel_top, Utils.dpTopixel(right, mContext), pixel_bottom);
    }

    /**
     * Returning the position gives each row its own view type. Holders are then never reused
     * across positions, and onCreateViewHolder picks the layout from the row index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
