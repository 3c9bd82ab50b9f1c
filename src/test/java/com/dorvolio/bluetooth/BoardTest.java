/*
 * Robolectric tests of the app's Bluetooth side. Paired devices are shadow devices. What the app
 * writes is read back from the shadow socket's output sink, and what the board says is pushed into
 * its input feeder. The setup bonds a board named CHESS AUTOMATED 7 together with a headset. The
 * tests then drive ChessAutomated's paired-devices dialog, the developer screen, ConnectedThread's
 * line reading and BluetoothService, and check the framed strings each one writes. After every
 * test, the static state of ConnectedThread is cleared.
 */
package com.dorvolio.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talriza.chess.Activity_developer;
import com.talriza.chess.ChessAutomated;
import com.talriza.chess.FriendsActivty;
import com.talriza.chess.R;
import com.talriza.chess.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.petero.droidfish.DroidFish;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Arrays;
import java.util.UUID;

import static com.talriza.chess.Ui.click;
import static com.talriza.chess.Ui.nextScreen;
import static com.talriza.chess.Ui.prefs;
import static com.talriza.chess.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The board is not here: Robolectric's Bluetooth shadows stand in for it. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /**
     * The standard Serial Port Profile UUID, used for every RFCOMM socket the tests open on the
     * board themselves.
     */
    static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Set before each test; serviceConnectsToTheBoardAndShowsItsToasts replaces it with a device
     * named Chess Automated.
     */
    BluetoothDevice board;

    @Before
    public void pairTheBoard() {
        board = device("CHESS AUTOMATED 7");
        // With a headset bonded next to the board, the app has to pick the board out of the bonded
        // set, and the first test checks that only one row is listed.
        bond(board, device("Headset"));
        // This static flag is read by ChessAutomated, so it is set before any test builds that
        // activity.
        ChessAutomated.withBoard = true;
    }

    /** Not in @Before: the connect thread, not the main thread, is to load ConnectedThread first. */
    @After
    public void resetTheLink() {
        // counter and the value given through getDDC are static and outlive a test, so both are
        // reset here for the next one.
        ConnectedThread.counter = 0;
        ConnectedThread.getDDC("");
    }

    static BluetoothDevice device(String name) {
        // The last address byte is the name length as two digits: "Headset" (7 characters) gives
        // 00:11:22:33:44:07 and "CHESS AUTOMATED 7" (17) gives 00:11:22:33:44:17, so these two
        // devices get different addresses, but names of equal length would share one.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02d", name.length()));
        shadowOf(device).setName(name);
        return device;
    }

    static void bond(BluetoothDevice... devices) {
        // Replaces the whole bonded set, so a later call drops every device it does not pass
        // again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
    }

    /** Reads what the app wrote to the board, waiting for the given number of bytes. */
    static String written(BluetoothSocket socket, int length) throws IOException {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[length];
        // read may return fewer bytes than were asked for, so the loop keeps filling the rest of
        // the array until length bytes have arrived, blocking until the app has written them.
        for (int read = 0; read < length; ) read += sink.read(bytes, read, length - read);
        // Decoded with the default charset; every expected string here is ASCII.
        return new String(bytes);
    }

    static void say(BluetoothSocket socket, String line) throws IOException {
        // Adds CRLF so that each call feeds one complete line; several calls queue their lines in
        // order.
        shadowOf(socket).getInputStreamFeeder().write((line + "\r\n").getBytes());
    }

    static ListView pairedList(ChessAutomated chess) {
        // Tapping viewgame opens the paired-devices dialog, and the title check makes sure the
        // latest dialog is that one before its BTList is returned.
        chess.findViewById(R.id.viewgame).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Paired Bluetooth Devices", shadowOf(dialog).getTitle().toString());
        return dialog.findViewById(R.id.BTList);
    }

    @Test
    public void tappingTheBoardConnectsAndShakesHands() throws Exception {
        ChessAutomated chess = Robolectric.buildActivity(ChessAutomated.class).setup().get();
        ListView list = pairedList(chess);
        assertEquals(1, list.getCount());
        assertEquals("CHESS AUTOMATED 7", list.getItemAtPosition(0));
        // Tapping the row starts the connect off the main thread, which is why the next line waits
        // instead of asserting at once.
        list.performItemClick(null, 0, 0);
        Ui.await(() -> chess.bluetooth_connected);
        // The handshake is read from the static ChessAutomated.mmSocket: four bytes, the x and z
        // frame around OK.
        assertEquals("xOKz", written(ChessAutomated.mmSocket, 4));
        assertEquals("CHESS AUTOMATED 7", prefs().getString("device_name", null));
        // Runs the main-looper work that follows the connect; only after it do the one-player and
        // instant buttons show.
        Ui.idle();
        assertEquals(View.VISIBLE, chess.findViewById(R.id.oneP).getVisibility());
        assertEquals(View.VISIBLE, chess.findViewById(R.id.instant).getVisibility());

        // a colour picked after a visit to the online screen starts a game against the board
        click(chess, "Online");
        assertEquals(FriendsActivty.class.getName(), nextScreen().getComponent().getClassName());
        click(chess, "One Player");
        // The negative button of the colour dialog chooses Black, which the gameType extra below
        // confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        Intent droid = nextScreen();
        assertEquals(DroidFish.class.getName(), droid.getComponent().getClassName());
        assertEquals("Black", droid.getStringExtra("gameType"));
        // A second tap while already connected gives the toast checked below.
        chess.findViewById(R.id.viewgame).performClick();
        assertEquals("Bluetooth already connected", toast());

        // another device's link drops: the board stays connected
        disconnected(device("Headset"));
        // Delivers the broadcast; the headset's address differs from the board's, so device_name
        // and the connected flag stay set.
        Ui.idle();
        assertEquals("CHESS AUTOMATED 7", prefs().getString("device_name", null));
        assertTrue(chess.bluetooth_connected);
        disconnected(board);
        // The board's own disconnect is handled during this idle, inside Ui.assertExits;
        // afterwards the toast, the cleared preference and the flag are checked.
        Ui.assertExits(Ui::idle);
        assertEquals("Board Disconnected", toast());
        assertNull(prefs().getString("device_name", null));
        assertFalse(chess.bluetooth_connected);
    }

    static void disconnected(BluetoothDevice device) {
        // Sends the same system broadcast Android sends when a link drops, with the dropped device
        // as extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Test
    public void noBoardOrAFailedConnectLeavesTheGameHidden() throws Exception {
        // With only the headset bonded, the list holds a single placeholder row.
        bond(device("Headset"));
        ChessAutomated chess = Robolectric.buildActivity(ChessAutomated.class).setup().get();
        ListView list = pairedList(chess);
        assertEquals("No Chess Automated Device Found", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        // The toast is "Device not found" followed directly by the placeholder row text, with no
        // space between them.
        assertEquals("Device not foundNo Chess Automated Device Found", toast());

        // the first socket fails, and with Bluetooth off so does the one on channel 1
        bond(board);
        board.createRfcommSocketToServiceRecord(SERIAL).close();
        // With the adapter disabled the fallback socket fails too, so no connect succeeds.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        reconnect(chess);
        // Both failures happen on the connect thread, so the test waits for the toast instead of
        // idling.
        Ui.await(() -> "Other Device is connected".equals(toast()));
        assertFalse(chess.bluetooth_connected);
        // The one-player button stays GONE after a failed connect.
        assertEquals(View.GONE, chess.findViewById(R.id.oneP).getVisibility());

        // the one on channel 1 connects and is used
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth enabled again, the same retry path connects and writes the same
        // handshake.
        reconnect(chess);
        Ui.await(() -> chess.bluetooth_connected);
        assertEquals("xOKz", written(ChessAutomated.mmSocket, 4));
        Ui.idle();
        assertEquals(View.VISIBLE, chess.findViewById(R.id.oneP).getVisibility());
    }

    static void reconnect(ChessAutomated chess) {
        AlertDialog paired = ShadowAlertDialog.getLatestAlertDialog();
        click(chess, "Reconnect");
        // Reconnect must open a fresh paired-devices dialog; assertNotSame proves the latest
        // dialog changed before its first row is tapped.
        assertNotSame(paired, ShadowAlertDialog.getLatestAlertDialog());
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.BTList)).performItemClick(null, 0, 0);
    }

    @Test
    public void developerScreenWritesItsCommands() throws Exception {
        // The developer screen writes to the static ChessAutomated.mmSocket, so a connected board
        // socket is placed there before the screen is built.
        ChessAutomated.mmSocket = board.createRfcommSocketToServiceRecord(SERIAL);
        ChessAutomated.mmSocket.connect();
        Activity_developer developer = Robolectric.buildActivity(Activity_developer.class).setup().get();
        // Building the screen writes xTSTz, five bytes, before any button is pressed.
        assertEquals("xTSTz", written(ChessAutomated.mmSocket, 5));
        // Each pair is a button label and what it writes: the label between x and z, so ORG gives
        // xORGz.
        String[][] commands = {{"ORG", "xORGz"}, {"CLB", "xCLBz"}, {"BUZ", "xBUZz"}, {"ZAX", "xZAXz"}, {"KEY", "xKEYz"}};
        for (String[] command : commands) {
            click(developer, command[0]);
            assertEquals(command[1], written(ChessAutomated.mmSocket, 5));
            // The senddata view shows the bare command, without the frame.
            assertEquals(command[0], ((TextView) developer.findViewById(R.id.senddata)).getText().toString());
        }
        ((EditText) developer.findViewById(R.id.xvalue)).setText("120");
        ((EditText) developer.findViewById(R.id.yvalue)).setText("45");
        click(developer, "Motor");
        // Motor sends $x&y with no frame: 120 and 45 give $120&45, which is seven bytes.
        assertEquals("$120&45", written(ChessAutomated.mmSocket, 7));
        assertEquals("$120&45", ((TextView) developer.findViewById(R.id.senddata)).getText().toString());
    }

    @Test
    public void boardLinesReachTheGame() throws Exception {
        BluetoothSocket socket = board.createRfcommSocketToServiceRecord(SERIAL);
        socket.connect();
        // The static value set through getDDC is "dcc" for the reads below; resetTheLink empties
        // it again afterwards.
        ConnectedThread.getDDC("dcc");
        say(socket, "xe2e4");
        // run() on the test thread reads the queued line, replies xackz and stores "xe2e4" as
        // "e2e4" with the leading x dropped.
        new ConnectedThread(socket).run();
        assertEquals("xackz", written(socket, 5));
        assertEquals("e2e4", ConnectedThread.droid.bluetoothData);
        // A recvd line goes to receivedData instead of bluetoothData.
        say(socket, "xrecvd");
        new ConnectedThread(socket).run();
        assertEquals("xackz", written(socket, 5));
        assertEquals("recvd", ConnectedThread.droid.receivedData);
        // framed as the app frames its own messages
        say(socket, "xd7d5z");
        new ConnectedThread(socket).run();
        assertEquals("xackz", written(socket, 5));
        // A trailing z is dropped as well: xd7d5z becomes d7d5.
        assertEquals("d7d5", ConnectedThread.droid.bluetoothData);
        // Cleared first, so the next assertion proves that the framed recvd line sets it again.
        ConnectedThread.droid.receivedData = null;
        say(socket, "xrecvdz");
        new ConnectedThread(socket).run();
        assertEquals("xackz", written(socket, 5));
        assertEquals("recvd", ConnectedThread.droid.receivedData);
        // the board closes the link: the pass ends
        shadowOf(socket).getInputStreamFeeder().close();
        // With the feeder closed, the read reaches end of stream and run returns instead of
        // blocking.
        new ConnectedThread(socket).run();

        ConnectedThread link = new ConnectedThread(socket);
        // cancel closes the socket, so isConnected then reports false.
        link.cancel();
        assertFalse(socket.isConnected());
    }

    @Test
    public void aShortLineAsksForItAgainOnTheGameSocket() throws Exception {
        ChessAutomated.mmSocket = board.createRfcommSocketToServiceRecord(SERIAL);
        ChessAutomated.mmSocket.connect();
        Robolectric.buildActivity(DroidFish.class).setup();
        // Lines are fed to and replies read from DroidFish.mmSocket, the socket the game screen
        // holds after setup.
        BluetoothSocket socket = DroidFish.mmSocket;
        ConnectedThread.getDDC("dcc");
        // all three lines at once: the nested reads find what the first one read ahead
        say(socket, "xab");
        say(socket, "xe7e5");
        say(socket, "xrecvd");
        Thread reading = new Thread(new ConnectedThread(socket));
        reading.start();
        // The read runs on its own thread with a five-second join, so a read that never returns
        // fails the test instead of hanging it.
        reading.join(5000);
        assertFalse(reading.isAlive());
        // "xab" is too short to be a move, so xresendz comes first and the acknowledgement for the
        // next line follows.
        assertEquals("xresendz", written(socket, 8));
        assertEquals("xackz", written(socket, 5));
        // The following reads take xe7e5 as the move and xrecvd as the received marker.
        assertEquals("e7e5", ConnectedThread.droid.bluetoothData);
        assertEquals("recvd", ConnectedThread.droid.receivedData);
    }

    @Test
    public void serviceConnectsToTheBoardAndShowsItsToasts() throws Exception {
        // mmSocket is static and may still hold an earlier socket, so it is cleared before the
        // first buildConnection.
        BluetoothService.mmSocket = null;
        bond(device("Headset"));
        ServiceController<BluetoothService> controller = Robolectric.buildService(BluetoothService.class);
        controller.create();
        assertEquals("The new Service was Created", toast());
        controller.get().buildConnection();
        // With only a headset bonded, buildConnection leaves the socket null.
        assertNull(BluetoothService.mmSocket);

        board = device("Chess Automated");
        bond(device("Headset"), board);
        controller.get().buildConnection();
        // The connect completes off the test thread, so the wait polls until the socket exists and
        // is connected.
        Ui.await(() -> BluetoothService.mmSocket != null && BluetoothService.mmSocket.isConnected());
        assertEquals("xOKz", written(BluetoothService.mmSocket, 4));
        assertEquals(board, controller.get().mDevice);
        // Calls onStartCommand with flags 0 and start id 1.
        controller.startCommand(0, 1);
        assertEquals(" Service Started", toast());
        controller.destroy();
        assertEquals("Service Destroyed", toast());
    }
}
