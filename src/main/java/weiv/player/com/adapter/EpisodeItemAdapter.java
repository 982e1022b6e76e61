/*
 * Lists episodes with title, release date, overview and a thumbnail, and passes the episode id of
 * a tapped thumbnail to an EpisodeClickListener. The adapter keeps its own copy of the episodes.
 * The constructor fills that copy and refresh replaces its contents, redrawing every row. Each
 * holder remembers the position it last bound, so its click reads the matching item.
 */
package weiv.player.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import weiv.player.com.API;
import weiv.player.com.R;
import weiv.player.com.interfaces.EpisodeClickListener;
import weiv.player.com.model.EpisodeModel;
import weiv.player.com.utils.Utils;

public class EpisodeItemAdapter extends RecyclerView.Adapter<EpisodeItemAdapter.CustomViewHolder> {
    private Context mContext;
    private ArrayList<EpisodeModel> array_episode = new ArrayList<>();
    private EpisodeClickListener mListener;

    public EpisodeItemAdapter(Context mContext, ArrayList<EpisodeModel> array_episode, EpisodeClickListener listener) {
        this.mContext = mContext;
        // The list is copied, so later changes to the caller's list do not appear until refresh is
        // called with it.
        this.array_episode.clear();
        this.array_episode.addAll(array_episode);
        mListener = listener;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflating with no parent drops the item root's layout params, so width is set to fill
        // the list and height to wrap on the next line.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_episodes, null);
        view.setLayoutParams(params);
        return new CustomViewHolder(view);
    }

    /**
     * Clearing before copying means an empty list leaves no rows. notifyDataSetChanged redraws all
     * rows because the change is not itemised.
     */
    public void refresh(ArrayList<EpisodeModel> array_temp) {
        this.array_episode.clear();
        this.array_episode.addAll(array_temp);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return array_episode.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txt_episode_title, txt_release_date, txt_overview;
        ImageView img_episode;

        int index_position;

        private CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            img_episode = itemView.findViewById(R.id.img_episode);
            txt_episode_title = itemView.findViewById(R.id.txt_episode_title);
            txt_release_date = itemView.findViewById(R.id.txt_episode_release_date);
            txt_overview = itemView.findViewById(R.id.txt_episode_overview);

            // Only the thumbnail takes focus and clicks, so on a D-pad the image is the item's
            // selectable target.
            img_episode.setFocusable(true);

            img_episode.setOnClickListener(this);
        }

        private void bindView(int index_position) {

            this.index_position = index_position;

            txt_overview.setText(array_episode.get(index_position).getOverview());
            txt_release_date.setText(array_episode.get(index_position).getReleaseDate());
            txt_episode_title.setText(array_episode.get(index_position).getTitle());

            String img_url = array_episode.get(index_position).getImgUrl();

            // A null or empty path shows the placeholder. Otherwise the relative path is joined to
            // the movies image host.
            if (img_url != null && !img_url.isEmpty()) {
                img_url = API.MOVIES_IMAGE_HOSTING_URL + img_url;
                try {
                    // The image is resized to 200 by 120 dp and shows img_load while loading and
                    // on error. The two memory policies make Picasso skip both reading and writing
                    // its memory cache.
                    Picasso.get()
                            .load(img_url)
                            .resize(Utils.dpTopixel(200, mContext), Utils.dpTopixel(120, mContext))
                            .placeholder(R.drawable.img_load)
                            .memoryPolicy(MemoryPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_STORE)
                            .error(R.drawable.img_load)
                            .into(img_episode);
                } catch (Exception e) {
                    // An exception thrown while building or starting the request also falls back
                    // to the placeholder.
                    img_episode.setImageResource(R.drawable.img_load);
                }

            } else {
                img_episode.setImageResource(R.drawable.img_load);
            }
        }

        @Override
        public void onClick(View v) {
            // Only img_episode is wired to this listener. The episode id comes from the position
            // stored at bind time.
            switch (v.getId()) {
                case R.id.img_episode:
                    mListener.onClickEpisode(array_episode.get(index_position).getEpisodeID());
                    break;
            }
        }
    }
}
