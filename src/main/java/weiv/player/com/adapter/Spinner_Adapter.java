/*
 * Supplies rows for a spinner from a list of strings, each shown in one TextView of
 * item_vpn_spinner. getView reuses convertView and keeps its holder in the view's tag, so the
 * findViewById lookup runs only when a view is first inflated. The list is a private copy; changes
 * reach the spinner only through refresh, which replaces it and notifies observers.
 */
package weiv.player.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import weiv.player.com.R;

public class Spinner_Adapter extends BaseAdapter {
    Activity mContext;
    ArrayList<String> array_servers = new ArrayList<>();

    public Spinner_Adapter(Activity mContext, ArrayList<String> array) {
        this.mContext = mContext;
        array_servers.clear();
        array_servers.addAll(array);
    }

    @Override
    public int getCount() {
        return array_servers == null ? 0 : array_servers.size();
    }

    @Override
    public Object getItem(int position) {
        return array_servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A holder is created on every call, but it is replaced by the tagged one when a recycled
        // view is passed in.
        ContentViewHolder holder = new ContentViewHolder();

        LayoutInflater inflater;

        if (convertView == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.item_vpn_spinner, null);

            holder.txt_server_name = convertView.findViewById(R.id.txt_server_name);

            convertView.setTag(holder);
        } else {
            holder = (ContentViewHolder) convertView.getTag();
        }

        String serverName = array_servers.get(position);

        holder.txt_server_name.setText(serverName);

        return convertView;
    }

    public void refresh(ArrayList<String> list) {
        array_servers.clear();
        array_servers.addAll(list);

        // Tells the spinner to call getView again for the new entries.
        notifyDataSetChanged();
    }

    public class ContentViewHolder {
        public TextView txt_server_name;
    }
}
