/*
 * Lists LiveTVGroupModel names as full-width focusable rows and reports the clicked row's index to
 * the context, which must implement LiveTVGroupClickListener. The highlighted row's text is shown
 * in bold. On TV devices real focus drives this; on other devices each click simulates a focus
 * change, and the adapter-wide current_active_item_holder remembers the last clicked row so its
 * text can be set back to normal.
 */
package weiv.player.com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.interfaces.LiveTVGroupClickListener;
import weiv.player.com.model.LiveTVGroupModel;

public class LiveTVListAdapter extends RecyclerView.Adapter<LiveTVListAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<LiveTVGroupModel> liveList;
    LiveTVGroupClickListener mListener;
    /**
     * Last clicked row on non-TV devices; shared by all holders and null until the first click.
     */
    private ItemViewHolder current_active_item_holder;

    public LiveTVListAdapter(Context context, ArrayList<LiveTVGroupModel> list) {
        mContext = context;
        liveList = list;
        mListener = (LiveTVGroupClickListener) context;
    }

    @Override
    public @NonNull ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Set by hand because the row is inflated with a null root; MATCH_PARENT makes each row
        // span the list's width.
        final RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_list, null);
        view.setLayoutParams(lp);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {

        holder.bindView(position);
    }

    @Override
    public int getItemCount() {

        return liveList.size();
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        private TextView txt_live_list_item;
        private int index_position;

        public ItemViewHolder(View view) {
            super(view);

            txt_live_list_item = view.findViewById(R.id.txt_item_live_list);
            view.setFocusable(true);
            view.setOnFocusChangeListener(this);
            view.setOnClickListener(this);


            if (!WeivPlayerApp.isIsTV()) {

                // Only non-TV devices get this background.
                view.setBackgroundResource(R.drawable.bg_epg_group);
            }
        }


        private void bindView(int pos) {

            index_position = pos;
            txt_live_list_item.setText(liveList.get(index_position).getName());

            // Row 0 asks for focus every time it is bound, including rebinds after it scrolls back
            // into view.
            if (index_position == 0) {

                itemView.requestFocus();

            }


        }

        @Override
        public void onClick(View view) {

            mListener.onClickGroup(index_position);

            if (!WeivPlayerApp.isIsTV()) {

                if (current_active_item_holder == null) {

                    current_active_item_holder = this;

                } else {

                    if (current_active_item_holder.index_position != index_position) {

                        // Runs on this holder with the old row's view, but in the non-TV branch
                        // the false case only reads current_active_item_holder, so it is the old
                        // row's text that returns to normal.
                        onFocusChange(current_active_item_holder.itemView, false);

                    }
                }
                onFocusChange(view, true);

                // Assigned after the reset, which still needs to see the previous row.
                current_active_item_holder = this;


            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {

                if (txt_live_list_item != null) {
                    txt_live_list_item.setTypeface(Typeface.DEFAULT_BOLD);
                }
            } else {

                if (WeivPlayerApp.isIsTV()) {

                    if (txt_live_list_item != null) {

                        txt_live_list_item.setTypeface(Typeface.DEFAULT);
                    }
                } else {

                    // On non-TV devices the reset targets the recorded row, whatever view was
                    // passed in.
                    if (current_active_item_holder != null) {

                        current_active_item_holder.txt_live_list_item.setTypeface(Typeface.DEFAULT);
                    }
                }
            }

        }

    }

}
