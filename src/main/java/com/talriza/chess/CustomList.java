/*
 * Turns parallel arrays into list rows. The base adapter holds the names. For each position,
 * getView inflates a list_single row and fills its text with the name, and its two images with the
 * status and avatar resource ids at the same index.
 */
package com.talriza.chess;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the online users list in FriendsActivty: names[i], status[i] and avatars[i] describe
 * one user.
 */
public class CustomList extends ArrayAdapter<String> {
    private final Activity context;
    private final Integer[] status;
    private final int[] avatars;

    /**
     * status and avatars must be at least as long as names, because getView indexes all three with
     * the same position.
     */
    public CustomList(Activity context, String[] names, Integer[] status, int[] avatars) {
        super(context, R.layout.list_single, names);
        this.context = context;
        this.status = status;
        this.avatars = avatars;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each row drawn costs
        // one inflate.
        View row = context.getLayoutInflater().inflate(R.layout.list_single, parent, false);
        ((TextView) row.findViewById(R.id.txt)).setText(getItem(position));
        ((ImageView) row.findViewById(R.id.status)).setImageResource(status[position]);
        ((ImageView) row.findViewById(R.id.avatar)).setImageResource(avatars[position]);
        return row;
    }
}
