/*
 * Shows the home-menu options in a four-column grid and lets the user reorder them with the D-pad.
 * The adapter and this activity share temp_array, a copy of the application-wide menu list.
 * enableMoveState and finishMoveState, the MoveStateListener callbacks, bracket a move: the first
 * records the starting position, each D-pad release in between swaps the item with a neighbour and
 * advances index_move, and the last writes the new order to the application object and shared
 * preferences and sets RESULT_OK.
 */
package weiv.player.com.activity.media;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.adapter.HomeMenuOptionAdapter;
import weiv.player.com.interfaces.MoveStateListener;
import weiv.player.com.utils.SharePrefUtil;

public class MenuOptionsActivity extends AppCompatActivity implements MoveStateListener {

    private HomeMenuOptionAdapter option_adapter;
    /**
     * Position in temp_array of the item being moved; only read while isMoveState is true, and
     * updated after every swap so it follows the item.
     */
    private int index_move;
    private boolean isMoveState = false;
    /**
     * Swaps happen here first and reach WeivPlayerApp only when finishMoveState stores this list.
     */
    private ArrayList<Object> temp_array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu_options);

        RecyclerView menu_recycler = findViewById(R.id.menu_recycler);
        menu_recycler.setLayoutManager(new GridLayoutManager(this, 4));
        // Items are copied into a separate list, so reordering here leaves the application's list
        // as it was until finishMoveState.
        temp_array.addAll(WeivPlayerApp.getmInstance().getArray_menu());
        // The adapter gets this same list instance, so in-place swaps are visible to it once
        // notifyItemMoved is called.
        option_adapter = new HomeMenuOptionAdapter(this, temp_array);
        menu_recycler.setAdapter(option_adapter);

    }

    @Override
    public void onBackPressed() {
        // Resets the remembered menu position on leaving; finishMoveState sets it to the last
        // moved index instead.
        WeivPlayerApp.temp_menu_index = 0;
        super.onBackPressed();
        MenuOptionsActivity.this.finish();
    }

    // While in move state, the D-pad moves the selected item within the 4-column grid
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key releases are handled, and the event still goes to super afterwards, so normal
        // focus handling also runs.
        if (event.getAction() == KeyEvent.ACTION_UP){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_DOWN:{
                    Log.e("KEYCODE-->", "Down");
                    // Moving down needs a full row below: with 10 items, index 5 may move to 9 (5
                    // < 6) but index 6 may not.
                    if (isMoveState && index_move < temp_array.size()-4){
                        Collections.swap(temp_array, index_move, index_move+4);
                        option_adapter.notifyItemMoved(index_move, index_move+4);
                        // notifyItemMoved shifts every item between the two positions, so a swap
                        // needs a second call for the displaced item; with index_move 2 the calls
                        // are 2 to 6, then 5 to 2.
                        option_adapter.notifyItemMoved(index_move+3, index_move);
                        option_adapter.setFocusToTemp();
                        index_move += 4;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP:{
                    Log.e("KEYCODE-->", "UP");
                    // Indices 0 to 3 form the first row, which has no row above.
                    if (isMoveState && index_move > 3){
                        Collections.swap(temp_array, index_move, index_move-4);
                        option_adapter.notifyItemMoved(index_move, index_move-4);
                        option_adapter.notifyItemMoved(index_move-3, index_move);
                        option_adapter.setFocusToTemp();
                        index_move -= 4;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT:{
                    Log.e("KEYCODE-->", "LEFT");
                    // Left and right swap with the neighbour in list order, so from index 4 the
                    // item moves to 3, the end of the previous row.
                    if (isMoveState && index_move >= 1){
                        Collections.swap(temp_array, index_move, index_move-1);
                        option_adapter.notifyItemMoved(index_move, index_move-1);
                        option_adapter.setFocusToTemp();
                        index_move -= 1;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT:{
                    Log.e("KEYCODE-->", "RIGHT");
                    if (isMoveState && index_move < temp_array.size()-1){
                        Collections.swap(temp_array, index_move, index_move+1);
                        option_adapter.notifyItemMoved(index_move, index_move+1);
                        option_adapter.setFocusToTemp();
                        index_move += 1;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_CENTER:{
                    Log.e("KEYCODE-->", "Center");
                    break;
                }
                case KeyEvent.KEYCODE_ENTER:{
                    Log.e("KEYCODE-->", "Enter");
                    break;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void resetMenuOrder(){

    }

    @Override
    public void enableMoveState(int current_position) {
        // Starting position of the moving item; the D-pad handlers read and update it from here
        // on.
        index_move = current_position;
        isMoveState = true;
    }

    // Persists the new menu order
    @Override
    public void finishMoveState() {
        isMoveState = false;
        // Keeps the item's final position in the application-wide field; onBackPressed sets it
        // back to 0.
        WeivPlayerApp.temp_menu_index = index_move;
        WeivPlayerApp.getmInstance().setArray_menu(temp_array);
        // Stored under "Menu_Array" as a Gson JSON array of the reordered items.
        SharePrefUtil.saveString(this,"Menu_Array", new Gson().toJson(temp_array));
        option_adapter.notifyDataSetChanged();
        setResult(RESULT_OK);
    }
}
