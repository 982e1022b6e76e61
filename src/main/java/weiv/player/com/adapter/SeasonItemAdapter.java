/*
 * Lists the seasons of a series, built from a map of season keys to episode lists, showing each
 * season's number and episode count. Keys are copied into array_season_key in the map's insertion
 * order, so a row position maps to a key. The constructor and refresh always replace both
 * structures together. A click reports only the row position to SeasonClickListener, leaving the
 * caller to resolve it against the same order.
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
import java.util.LinkedHashMap;

import weiv.player.com.R;
import weiv.player.com.interfaces.SeasonClickListener;

public class SeasonItemAdapter extends RecyclerView.Adapter<SeasonItemAdapter.CustomViewHolder> {

    Context mContext;
    LinkedHashMap<String, ArrayList<String>> map_season = new LinkedHashMap<>();
    /**
     * Positional key list parallel to map_season; the two must stay in sync, so each is rebuilt
     * from the same map.
     */
    ArrayList<String> array_season_key = new ArrayList<>();
    SeasonClickListener mlistener;

    public SeasonItemAdapter(Context mContext, LinkedHashMap<String, ArrayList<String>> map, SeasonClickListener listener) {
        this.mContext = mContext;
        map_season.clear();
        map_season.putAll(map);

        array_season_key.clear();
        array_season_key.addAll(map.keySet());

        this.mlistener = listener;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_season, null);
        view.setLayoutParams(layoutParams);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // Equals the key list size, since both are filled from the same map.
        return map_season.size();
    }

    public void refresh(LinkedHashMap<String, ArrayList<String>> map) {
        map_season.clear();
        map_season.putAll(map);

        array_season_key.clear();
        array_season_key.addAll(map.keySet());

        notifyDataSetChanged();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txt_num_season, txt_num_episodes;

        int index_position;

        private CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_num_season = itemView.findViewById(R.id.txt_num_season);
            txt_num_episodes = itemView.findViewById(R.id.txt_num_episodes);
            itemView.setFocusable(true);
            itemView.setOnClickListener(this);
        }


        private void bindView(int position) {
            index_position = position;
            String key = array_season_key.get(position);

            // Keys are expected to read like "S3": splitting on "S" gives ["", "3"], and element 1
            // is shown. A key without an "S" yields one element, and index 1 throws.
            String[] split_season = key.split("S");
            String num_season = split_season[1];
            txt_num_season.setText(num_season);

            // The episode count is the size of the list stored under this season's key.
            ArrayList<String> episodes_array = map_season.get(array_season_key.get(position));
            int total_episodes = episodes_array.size();
            txt_num_episodes.setText(String.valueOf(total_episodes));


        }

        @Override
        public void onClick(View v) {
            // Reports the position from the latest bind, not the key; the listener resolves it.
            mlistener.onClickSeason(index_position);
        }

    }
}
