/*
 * Builds one programme-guide cell: a focusable, centred TextView sized to a caller-given width and
 * the epg_height dimension, with a background chosen by whether the app runs on TV.
 */
package weiv.player.com.custom;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;

public class ProgramCellText extends AppCompatTextView {

    String pro_showName;
    Context mContext;
    int pro_width;

    public ProgramCellText(Context mContext, int pro_width, String pro_showName){
        super(mContext);
        this.mContext = mContext;
        this.pro_width = pro_width;
        this.pro_showName = pro_showName;

    }
    public TextView initProgramCellText() {

        // Width is in pixels, as the caller passes it; the dimension resource is converted to
        // pixels and truncated to int.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(pro_width, (int) getResources().getDimension(R.dimen.epg_height));

        // A separate TextView is built and returned rather than this instance, though this view's
        // resources supply the dimensions and colours.
        TextView txt_cell = new TextView(mContext);
        linearParams.gravity = Gravity.START;
        txt_cell.setLayoutParams(linearParams);
        txt_cell.setGravity(Gravity.CENTER);
        txt_cell.setText(pro_showName);    // 设置内容
        txt_cell.setTextColor(getResources().getColor(R.color.colorLiveTV_text));
        txt_cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11); // 设置字体大小
        txt_cell.setFocusable(true);
        if(WeivPlayerApp.isIsTV())
            txt_cell.setBackgroundResource(R.drawable.bg_epg_item);
        else
        {
            txt_cell.setBackgroundResource(R.drawable.bg_border_epg);
        }
        return txt_cell;
    }
}
