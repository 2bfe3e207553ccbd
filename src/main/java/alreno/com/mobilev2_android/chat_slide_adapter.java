/*
 * A ListView adapter that shows chat messages stored as "username:message" strings. A message_row
 * view is inflated for each row, and the username is coloured with one of the username_colors
 * resource values, chosen by a hash of the name.
 */
package alreno.com.mobilev2_android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class chat_slide_adapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList mMesajListesi;

    private Activity mActivity;

    private int[] mUsernameColors;

    public chat_slide_adapter(Activity activity, ArrayList mesajListesi) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMesajListesi = mesajListesi;
        mActivity = activity;
        this.mUsernameColors = activity.getResources().getIntArray(R.array.username_colors);
    }

    /**
     * (hash << 5) - hash is hash × 31, so each code point is added to 31 times the running hash,
     * starting from 7, with int overflow wrapping. For example, "a" gives 97 + 7×31 = 314, and
     * with 8 colours 314 % 8 = 2. Math.abs of the remainder keeps a negative hash inside the
     * array.
     */
    private int getUsernameColor(String username) {
        int hash = 7;
        for (int i = 0, len = username.length(); i < len; i++) {
            hash = username.codePointAt(i) + (hash << 5) - hash;
        }
        int index = Math.abs(hash % mUsernameColors.length);
        return mUsernameColors[index];
    }
    @Override
    public int getCount() {
        return mMesajListesi.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null; getView reads the message list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View satirView;

            // A fresh row is inflated on every call.
            satirView = mInflater.inflate(R.layout.message_row, null); //satir


        TextView usernameTextView = (TextView) satirView.findViewById(R.id.username);
        TextView messageTextView = (TextView) satirView.findViewById(R.id.message);
        String mesaj = (String) mMesajListesi.get(position);

        // The limit of 2 splits only at the first colon, so "bob:hi:there" gives "bob" and
        // "hi:there".
        String[] yazilarparcala = mesaj.split(":", 2);

        // Split "username:message"; a text without a colon is a message without a username
        String username = yazilarparcala.length > 1 ? yazilarparcala[0] : "";
        String message = yazilarparcala[yazilarparcala.length - 1];

        // Rengi ekle

        usernameTextView.setTextColor(getUsernameColor(username));

        usernameTextView.setText(username + "");
        messageTextView.setText(message);



        return satirView;
    }
}
