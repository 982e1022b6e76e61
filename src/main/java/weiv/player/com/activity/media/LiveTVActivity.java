/*
 * Draws the programme guide for one live menu, taking the menu's groups from the application state
 * under the MenuName extra. The group list sits on one side, and a click rebuilds the channel
 * rows. Each row is a 160 dp name cell plus a horizontally scrolling strip of programme cells,
 * read from the local EPG database by the channel's tvg_id and sized by programme length. Any cell
 * of a row hands the group's channels to the application state and opens that channel in
 * LiveTVDetailActivity. The database helper lives as long as the screen and is closed in
 * onDestroy.
 */
package weiv.player.com.activity.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.adapter.LiveTVListAdapter;
import weiv.player.com.custom.ProgramCellText;
import weiv.player.com.db.DatabaseHelper;
import weiv.player.com.interfaces.LiveTVGroupClickListener;
import weiv.player.com.model.LiveTVChannelDetailModel;
import weiv.player.com.model.LiveTVGroupModel;
import weiv.player.com.model.ProgramModel;
import weiv.player.com.utils.Utils;

/**
 * The guide of one live menu (extra MenuName): its channel groups in a list, and the clicked
 * group's channels, each with its airing and coming programmes as cells whose width follows their
 * length. A channel opens LiveTVDetailActivity in EPG mode.
 */
public class LiveTVActivity extends AppCompatActivity implements LiveTVGroupClickListener {

    RecyclerView recyclerView_live_group;
    LinearLayout layout_channels;
    DatabaseHelper databaseHelper;
    String menu_name = "";
    ArrayList<LiveTVGroupModel> array_group = new ArrayList<>();

    /**
     * Width of one minute of a programme cell, in dp: a 30 minute programme is 120 dp wide.
     */
    int minute_width = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live_tv);

        databaseHelper = new DatabaseHelper(this);
        menu_name = getIntent().getStringExtra("MenuName");
        // Copies the stored groups into this screen's own list, so later changes to the
        // application map do not alter it; the group objects themselves are shared.
        array_group.addAll(WeivPlayerApp.getmInstance().getArray_live_tv_group(menu_name));

        layout_channels = findViewById(R.id.layout_channels);
        recyclerView_live_group = findViewById(R.id.recyclerView_live_group);
        recyclerView_live_group.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_live_group.setAdapter(new LiveTVListAdapter(this, array_group));

        if (!array_group.isEmpty()) {
            onClickGroup(0);
        }
    }

    @Override
    public void onClickGroup(int position) {
        // The rows are built by hand, so the previous group's rows must be removed or they would
        // pile up.
        layout_channels.removeAllViews();
        final ArrayList<LiveTVChannelDetailModel> array_channel = array_group.get(position).getChannels();
        // getDimension returns pixels, truncated by the cast, and this fixes the height of every
        // programme strip.
        int epg_height = (int) getResources().getDimension(R.dimen.epg_height);

        for (int i = 0; i < array_channel.size(); i++) {
            // A final copy of i for the listener; one listener serves the row's name cell and
            // every one of its programme cells.
            final int channel_index = i;
            View.OnClickListener channelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChannel(array_channel, channel_index);
                }
            };

            LinearLayout layout_row = new LinearLayout(this);
            layout_row.setOrientation(LinearLayout.HORIZONTAL);

            TextView txt_channel = new ProgramCellText(this, Utils.dpTopixel(160, this), array_channel.get(i).getName()).initProgramCellText();
            txt_channel.setOnClickListener(channelClickListener);
            layout_row.addView(txt_channel);

            LinearLayout layout_programs = new LinearLayout(this);
            layout_programs.setOrientation(LinearLayout.HORIZONTAL);
            for (ProgramModel program : databaseHelper.getEPGDataWith(array_channel.get(i).getTvg_id())) {
                // The millisecond difference divided by 60000 gives minutes. For example, 20:00 to
                // 21:30 gives 90 minutes, which at 4 dp per minute is a 360 dp cell.
                long minutes = (Utils.getUTCMiliTime(program.getEnd_time()) - Utils.getUTCMiliTime(program.getStart_time())) / 60000;
                TextView txt_program = new ProgramCellText(this, Utils.dpTopixel((int) minutes * minute_width, this), program.getTitle()).initProgramCellText();
                txt_program.setOnClickListener(channelClickListener);
                layout_programs.addView(txt_program);
            }
            HorizontalScrollView scroll_programs = new HorizontalScrollView(this);
            scroll_programs.addView(layout_programs);
            layout_row.addView(scroll_programs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, epg_height));

            layout_channels.addView(layout_row);
        }
    }

    private void openChannel(ArrayList<LiveTVChannelDetailModel> array_channel, int channel_index) {
        // The detail screen receives only an index, so the whole channel list goes through the
        // shared application state first.
        WeivPlayerApp.setArray_live_channel(array_channel);
        Intent intent = new Intent(this, LiveTVDetailActivity.class);
        intent.putExtra("Type", menu_name);
        intent.putExtra("Mode", "EPG");
        intent.putExtra("ChannelIndex", channel_index);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate before the superclass teardown.
        databaseHelper.closeDatabase();
        super.onDestroy();
    }
}
