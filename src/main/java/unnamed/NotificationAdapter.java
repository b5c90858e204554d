/*
 * List adapter over a JSONArray, using each position as the item ID. Each row reuses the recycled
 * view when one is given and otherwise inflates row_notification. It then fills the message and
 * date labels from the object at that position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetec.manager.policy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A row per notification of the server's reply, showing its message and date.
 */
public class NotificationAdapter extends BaseAdapter {
    public final Context context;
    public final JSONArray notifications;

    public NotificationAdapter(Context context, JSONArray notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.length();
    }

    @Override
    public Object getItem(int position) {
        return notifications.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a new row for every position while scrolling.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_notification, parent, false);
        // optString returns an empty string for a missing field, so a notification without a date
        // shows a blank label rather than failing.
        JSONObject notification = notifications.optJSONObject(position);
        ((TextView) row.findViewById(R.id.lblMessage)).setText(notification.optString("message"));
        ((TextView) row.findViewById(R.id.lblDate)).setText(notification.optString("date"));
        return row;
    }
}
