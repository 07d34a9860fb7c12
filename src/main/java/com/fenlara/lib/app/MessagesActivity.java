/*
 * Lists every stored message and marks them all as read when the screen is left. onCreate loads
 * the whole list from the DataAdapter singleton and binds it to MessageAdapter, which styles each
 * row as read or unread. onPause then flags all messages read and clears the "newMessages"
 * preference, so unread styling shows only on the first visit after new messages arrive.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.storage.database.DataAdapter;

import java.util.List;

public class MessagesActivity extends Activity {

    private static final String TAG = MessagesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);

        ListView messagesListView = (ListView) findViewById(R.id.messagesListView);

        // The full list is loaded once here; rows do not change while the screen stays open.
        List<Message> messages = DataAdapter.getInstance(this).getAllMessages();
        MessageAdapter adapter = new MessageAdapter(this, R.layout.messages_item, messages);
        messagesListView.setAdapter(adapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            // Marking read happens on pause rather than on display, so rows drawn in this visit
            // keep their unread look until the user leaves.
            DataAdapter.getInstance(this).setAllMessagesRead();
            SharedPreferences pref = getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);
            pref.edit().putBoolean("newMessages", false).commit();
        } catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /* Adapter*/
    public class MessageAdapter extends ArrayAdapter<Message> {

        public MessageAdapter(Context context, int resource, List<Message> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled when convertView is non-null; a new one is inflated only when none
            // is offered.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(MessagesActivity.this);
                v = vi.inflate(R.layout.messages_item, null);
            }
            Message m = getItem(position);
            TextView titleTextView = (TextView) v.findViewById(R.id.title);
            TextView dateTextView = (TextView) v.findViewById(R.id.date);
            ImageView messageIcon = (ImageView) v.findViewById(R.id.icon);
            LinearLayout headerView = (LinearLayout) v.findViewById(R.id.header);

            titleTextView.setText(m.getTitle());
            dateTextView.setText(m.getFormattedDateString());
            // Both branches set visibility, both colours and the background, so a recycled row
            // never keeps the previous item's read or unread look.
            if(m.isRead()){
                messageIcon.setVisibility(View.INVISIBLE);
                titleTextView.setTextColor(0xFF8B8B8B);
                dateTextView.setTextColor(0xFFAAAAAA);
                headerView.setBackgroundResource(R.drawable.message_header_read_bg);
            } else {
                messageIcon.setVisibility(View.VISIBLE);
                titleTextView.setTextColor(0xFF000000);
                dateTextView.setTextColor(0xFFFFFFFF);
                headerView.setBackgroundResource(R.drawable.message_header_bg);
            }
            return v;
        }
    }

}
