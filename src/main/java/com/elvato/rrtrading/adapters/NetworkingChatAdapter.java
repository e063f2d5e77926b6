package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.models.mainmodels.MMChatModel;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Messages of one private chat. Messages written by the partner sit on the left, the current
 * user's own messages on the right, each with its time in the events time zone. Links in the
 * text are clickable and shown in linkColor.
 */
public class NetworkingChatAdapter extends ArrayAdapter<MMChatModel> {

    private final LayoutInflater inflater;
    private final int partnerId;
    private final int linkColor;
    private final SimpleDateFormat dateFormat;

    public NetworkingChatAdapter(Context context, int partnerId, int linkColor, String timeZone) {
        super(context, R.layout.networking_chat_row, new ArrayList<MMChatModel>());
        this.inflater = LayoutInflater.from(context);
        this.partnerId = partnerId;
        this.linkColor = linkColor;
        this.dateFormat = DateUtils.getNetworkingChatWithTimeZone(timeZone, Global.currentLanguage);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.networking_chat_row, parent, false);
            holder = new ViewHolder();
            holder.row = (LinearLayout) convertView.findViewById(R.id.chat_row);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MMChatModel message = getItem(position);
        boolean fromPartner = message.getAuthorId() == partnerId;
        holder.row.setGravity(fromPartner ? Gravity.START : Gravity.END);
        holder.text.setBackgroundResource(fromPartner ? R.drawable.chat_bubble_partner : R.drawable.chat_bubble_mine);
        holder.text.setText(message.getText());
        ViewUtils.setWebUrlPattern(holder.text);
        holder.text.setLinkTextColor(linkColor);
        holder.date.setText(dateFormat.format(new Date(message.getCreated())));
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout row;
        TextView text;
        TextView date;
    }
}
