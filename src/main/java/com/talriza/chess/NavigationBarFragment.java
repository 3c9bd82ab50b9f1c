/*
 * Drives a navigation drawer that shows the chosen avatar, the user name, the board name and a
 * two-entry menu, and lets the user pick a new avatar. onCreate reads a "drawer closed before"
 * flag from a private preference file, and onCreateView loads the avatar from the default shared
 * preferences. The host must then call setUp with the drawer frame id, DrawerLayout and Toolbar to
 * wire the toggle and fill the menu list. Logging out and picking an avatar each start another
 * activity and finish the current one.
 */
package com.talriza.chess;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class NavigationBarFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * One constant names the private preference file and the other names the key of the drawer
     * flag inside it; both hold the same string.
     */
    public static final String PREF_FILE_NAME="textpref";
    public static final String USER_LEARNED_DRAWER="textpref";
    /**
     * Saved as the text "true" or "false" and read back with Boolean.valueOf, so any other stored
     * text reads as false.
     */
    boolean mUserLearnedDrawer;
    boolean mFromSavedInstanceState;
    DrawerLayout dl;
    ActionBarDrawerToggle abdt;
    View Container;
    TextView tv;
    ListView UsersList;
    int USER = 1;

    /**
     * One-based picture number used by the switch in onCreateView; it is overwritten there before
     * any use.
     */
    int avatar = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first run nothing is stored, so the default "false" leaves the flag false until the
        // drawer is closed once.
        mUserLearnedDrawer = Boolean.valueOf(ReadFromPreferences(getActivity(), USER_LEARNED_DRAWER, "false"));
        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;
        }
    }

    View rootView;
    ImageView profilepic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.navigation_fragment, container, false);
        // avatarpos holds the zero-based grid position saved by showButton, and adding 1 maps it
        // onto the one-based cases below. Example: position 10 (profile_default, the last
        // thumbnail) becomes case 11, and with nothing stored, 0 + 1 gives sample1.
        avatar = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .getInt("avatarpos", 0) + 1;
        Log.d("avatar", "" + avatar);
        profilepic = (ImageView) rootView.findViewById(R.id.imageButton1);
        // Fallback for a number that matches no case, such as a stored position above 10; it is
        // decoded even when a case then replaces it.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.sample10);
        switch (avatar) {
            case 1:

                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample1);
                break;
            case 2:

                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample2);
                break;
            case 3:

                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample3);
                break;
            case 4:

                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample4);
                break;
            case 5:

                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample5);
                break;
            case 6:

                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample6);
                break;
            case 7:

                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample7);
                break;
            case 8:

                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample8);
                break;
            case 9:

                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample9);
                break;
            case 10:

                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample10);
                break;
            case 11:

                icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.profile_default);
                break;
        }
        profilepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showButton();
            }
        });
        profilepic.setImageBitmap(icon);
        return rootView;
    }

    /**
     * The drawer frame and the userList view are looked up in the activity, not in this fragment's
     * view, so the host's layout must already be set when this is called.
     */
    public void setUp(int idDrawerFrame, DrawerLayout dl, final Toolbar tl) {
        Container = getActivity().findViewById(idDrawerFrame);
        this.dl = dl;
        abdt = new ActionBarDrawerToggle(getActivity(), dl, tl, R.string.open, R.string.close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Only the first close writes the flag; later closes find it already true and skip
                // the write.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    saveToPreferences(getActivity(), USER_LEARNED_DRAWER, mUserLearnedDrawer + "");
                }
                // Invalidating makes the activity rebuild its options menu for the new drawer
                // state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);


                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                TextView boardname=(TextView)drawerView.findViewById(R.id.boardname);
                String board_name= pref.getString("device_name", null);

                // With no stored device_name, a fixed placeholder label is shown instead.
                if (board_name != null) {

                    boardname.setText("Board No:"+board_name);
                }
                else{
                    boardname.setText("Board No: Chess Automated xyz");
                }
                getActivity().invalidateOptionsMenu();


            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer opens, with alpha = 1 - offset. At offset 0.3
                // the alpha is 0.7, and above 0.6 no update happens, so the alpha stays just above
                // 0.4 until the drawer slides back.
                if (slideOffset < 0.6)
                    tl.setAlpha(1 - slideOffset);
            }
        };
        dl.setDrawerListener(abdt);
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
        }
        // Posted so syncState runs after the current UI work, once the drawer holds its restored
        // open or closed state; it then matches the toggle icon to that state.
        dl.post(new Runnable() {
            @Override
            public void run() {
                abdt.syncState();

            }
        });
        // Icons are matched to titles by index: getView reads Images[position] for each title, so
        // the string array needs no more entries than this one. The order also fixes onItemClick,
        // where 0 is logout and 1 is about.
        int IconImages[] = {R.drawable.logout, R.drawable.about_us};
        String Titles[] = getResources().getStringArray(R.array.UserListArray);

        UsersList = (ListView) getActivity().findViewById(R.id.userList);
        NavAdapter adapt = new NavAdapter(getActivity(), IconImages, Titles);
        UsersList.setAdapter(adapt);
        UsersList.setOnItemClickListener(this);
    }

    /**
     * apply saves asynchronously and returns at once; the new value is still visible to reads
     * through the same SharedPreferences right away.
     */
    public void saveToPreferences(Context c, String prefName, String prefValue) {
        SharedPreferences sp = c.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edsp = sp.edit();
        edsp.putString(prefName, prefValue);
        edsp.apply();
    }

    /**
     * The third argument is returned when the key has never been written.
     */
    public String ReadFromPreferences(Context c, String prefName, String prefValue) {
        SharedPreferences sp = c.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(prefName, prefValue);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the drawer list order; any other position does nothing.
        switch (position) {
            case 0:
                // Logout clears the login flag and reports to the server in the background while
                // the splash screen opens and this activity finishes.
                new Logout().execute();
                Intent iii = new Intent(getActivity(), SplashScreensActivity.class);
                startActivity(iii);
                getActivity().finish();
                break;

            case 1:
                Intent about = new Intent(getActivity(), About.class);
                startActivity(about);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 gets a toast; other results are ignored.
        switch (requestCode) {
            case 1:
                Toast.makeText(getActivity(), "In Settings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passing Names to the super constructor makes getCount equal to the number of titles, while
     * icons come from the parallel Images array.
     */
    class NavAdapter extends ArrayAdapter<String> {

        Context c;
        String[] Names;
        int[] Images;

        NavAdapter(Context c, int[] Images, String[] Names) {
            super(c, R.layout.nav_user_structure, R.id.tvTitles, Names);
            this.c = c;
            this.Images = Images;
            this.Names = Names;

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no earlier icon
            // or title can carry over.
            View row = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nav_user_structure, parent, false);
            ImageView icon = (ImageView) row.findViewById(R.id.ivNavIcons);

            TextView name = (TextView) row.findViewById(R.id.tvTitles);
            // Each row draw also refreshes the user name in the activity's header; with no stored
            // username, that view keeps whatever text it had.
            TextView user_name = (TextView) getActivity().findViewById(R.id.tv_name);

            String user = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                    .getString("username", null);
            if (user != null) {
                user_name.setText(user);
            }


            icon.setImageResource(Images[position]);
            name.setText(Names[position]);
            return row;
        }
    }

    public void showButton() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom);
        dialog.setTitle("Select Your Avatar");
        // The grid's positions 0 to 10 are what the click handler below saves as avatarpos.
        GridView gridview = (GridView) dialog.findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapter(getActivity()));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // commit writes synchronously, so the new position is stored before ChessAutomated
                // starts and this activity finishes.
                editor.putInt("avatarpos", position);
                editor.commit();
                Intent inten = new Intent(getActivity(), ChessAutomated.class);
                startActivity(inten);
                getActivity().finish();

            }
        });
        dialog.show();
        // The attributes are copied after show, when the dialog window exists, then widened to
        // fill the screen and applied after the second show.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        dialog.show();

        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Supplies the avatar thumbnails; getItem and getItemId return null and 0 because the click
     * handler only uses the position.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mThumbIds.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A new ImageView is built only when there is no recycled view; each one is 400 by 350
            // pixels with 16-pixel padding.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new GridView.LayoutParams(400,350));
                imageView.setPadding(16, 16, 16, 16);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageResource(mThumbIds[position]);
            return imageView;
        }


        /**
         * The order defines avatarpos: index n here corresponds to case n + 1 in onCreateView.
         */
        private Integer[] mThumbIds = {
                R.drawable.sample1, R.drawable.sample2,
                R.drawable.sample3, R.drawable.sample4,
                R.drawable.sample5, R.drawable.sample6,
                R.drawable.sample7, R.drawable.sample8,
                R.drawable.sample9, R.drawable.sample10,
                R.drawable.profile_default
        };
    }

    private class Logout extends AsyncTask<Void, Void, Void> {
        // Taken when the task is made: the activity finishes, and the fragment may be detached,
        // before the task runs.
        final Context context = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(Void... params) {
            try {


                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String user_name = prefs.getString("username",null);
                // The avatar position is sent as decimal text, so position 3 becomes "3".
                String profilepicture = String.valueOf(prefs.getInt("avatarpos", 0));
                SharedPreferences.Editor editor = prefs.edit();
                // The login flag is cleared before any network step, so the local logout holds
                // even if the request fails.
                editor.putBoolean("login", false);
                editor.commit();
                String link = "http://chess-server.example/login/update_user.php";
                // The body is form-encoded as user_name=<name>&picture=<position>, with each key
                // and value passed through URLEncoder.
                String data = URLEncoder.encode("user_name", "UTF-8") + "="
                        + URLEncoder.encode(user_name, "UTF-8");
                data += "&" + URLEncoder.encode("picture", "UTF-8") + "="
                        + URLEncoder.encode(profilepicture, "UTF-8");
                URL url = new URL(link);
                URLConnection conn = url.openConnection();

                // Enabling output makes the connection send the body; for an HTTP URL this turns
                // the request into a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                Log.d("sent", "" + data);
                wr.write(data); // sending data to the server

                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Only the first line of the reply is read, and it is only logged.
                line = reader.readLine();
                reader.close();
                wr.close();

                if (line != null) {
                    Log.d("Receiving", "" + line);

                    sb.append(line);
                }

            } catch (IOException e) {
                e.printStackTrace();

            }
            return null;
        }
    }

}
