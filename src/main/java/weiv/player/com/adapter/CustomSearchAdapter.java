/*
 * Shows media titles as a focusable, clickable list and hands the chosen MediaModel to a
 * SearchItemSelectLitener. The constructor copies the given list into array_temp, which alone
 * drives the row count, the binding and the clicks. refresh swaps the contents of array_temp and
 * redraws every row, so the caller does the filtering and passes the result in.
 */
package weiv.player.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import weiv.player.com.R;
import weiv.player.com.interfaces.SearchItemSelectLitener;
import weiv.player.com.model.MediaModel;

public class CustomSearchAdapter extends RecyclerView.Adapter<CustomSearchAdapter.CustomViewHolder> {
    Context mContext;
    ArrayList<MediaModel> array_media;
    public ArrayList<MediaModel> array_temp;
    SearchItemSelectLitener selectLitener;

    public CustomSearchAdapter(Context mContext, ArrayList<MediaModel> array_media, SearchItemSelectLitener selectLitener) {
        this.mContext = mContext;
        this.array_media = new ArrayList<>();
        this.array_media.addAll(array_media);

        array_temp = new ArrayList<>();
        array_temp.addAll(array_media);
        this.selectLitener = selectLitener;
    }


    @NonNull
    @Override
    public CustomSearchAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflating with no parent drops the item root's layout params, so the next lines set full
        // width and wrap-content height by hand.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_title, null);
        view.setLayoutParams(params);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomSearchAdapter.CustomViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return array_temp.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int index_position;
        TextView txt_title;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_search_title);
            txt_title.setFocusable(true);

            txt_title.setOnClickListener(this);
        }

        public void bindView(int index_position) {
            // The position is kept so that the click handler reads the item this recycled holder
            // shows now.
            this.index_position = index_position;
            txt_title.setText(array_temp.get(index_position).getMedia_Title());
        }

        @Override
        public void onClick(View v) {
            selectLitener.onSelectSearchTitle(array_temp.get(index_position));
        }
    }


    public void refresh(ArrayList<MediaModel> array_media) {
        // Clearing before adding means an empty list leaves no rows. The same list object is
        // refilled rather than replaced, so outside code holding the public array_temp still sees
        // the current rows.
        array_temp.clear();
        array_temp.addAll(array_media);
        notifyDataSetChanged();
    }
}
