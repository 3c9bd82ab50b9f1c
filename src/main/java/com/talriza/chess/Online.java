/*
 * Shows a list of online friends fetched over a socket. onCreate starts LongOperation. Its
 * background step connects, sends three text lines and reads back one serialized list of strings.
 * onPostExecute then hands the list to display_friends on the UI thread. If connecting or opening
 * the object stream fails, the background step returns null and nothing is shown.
 */
package com.talriza.chess;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Online extends Activity {
    /**
     * Set by the background task; it keeps its earlier value, null on the first run, if reading
     * the reply throws.
     */
    List<String> data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_friends);
        LongOperation lg=new LongOperation();
        lg.execute();
    }


    class LongOperation extends AsyncTask<Void, Void, List<String>>
    {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            Socket user = null;
            ObjectInputStream objectInput = null;

            try {
                // The host comes from the chess.server system property, with a fixed fallback
                // address; the port is 8888.
                user = new Socket(System.getProperty("chess.server", "203.0.113.10"), 8888);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            try {
                // The ObjectInputStream constructor reads the stream header from the socket, so it
                // blocks until the other side writes that header.
                objectInput = new ObjectInputStream(user.getInputStream()) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        // Only ArrayList and String may be resolved. Any other class makes
                        // readObject throw InvalidClassException, an IOException, which the last
                        // catch below logs.
                        if (!ArrayList.class.getName().equals(name)
                                && !String.class.getName().equals(name)) {
                            throw new InvalidClassException(name, "Unsupported class");
                        }
                        return super.resolveClass(desc);
                    }
                };
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            PrintWriter out = null;
            try {
                // Autoflush is on, so each println is sent at once instead of waiting in the
                // buffer.
                out = new PrintWriter(user.getOutputStream(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The three request lines go out in this order before the reply is read.
            out.println("Alex");
            out.println("Reed");
            out.println("fcheck");

            try {
                // The cast is unchecked for element types; any exception here leaves data
                // unchanged.
                data = (ArrayList<String>) objectInput.readObject();

            } catch (OptionalDataException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }





            return data;

        }

        @Override
        protected void onPostExecute(List<String> result) {
            // Runs on the UI thread, so the list view can be filled here. With no reply there is
            // nothing to show.
            if (result == null) return;
            System.out.println("ArrayList"+ Arrays.toString(result.toArray()));

            display_friends(result);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }



    }

    /**
     * Copies the list into an array sized to it; toArray fills that array in place when it fits,
     * so an empty list gives an empty view.
     */
    public void display_friends(List<String> online_list)
    {
        String[] friends_online=new String[online_list.size()];
        System.out.println("ArrayList"+ Arrays.toString(online_list.toArray()));
        friends_online=online_list.toArray(friends_online);


        // This ArrayAdapter constructor expects list_friends to be a layout whose root is a
        // TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.list_friends, friends_online);

        ListView listView = (ListView) findViewById(R.id.list_friends);

        listView.setAdapter(adapter);

    }
}
