package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's servers, which are not here: one plain program listening on this
 * machine only, doing what the clients' reads and writes need and printing each line it receives.
 * On the "chess.server" address (127.0.0.1): the user list and game messages (8889), the
 * heartbeat (8886), the online-friends list (8888) and an HTTP proxy (8080) that answers the
 * reachability check and update_user.php. On the "twoplayer.server" address (127.0.0.2): the
 * two-player relay (8888).
 */
public class GameServers {
    /** Every line received so far, as "part< line". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Users online in the order they came: name to avatar index, and name to its writer. */
    static final Map<String, String> avatars = new LinkedHashMap<>();
    static final Map<String, PrintWriter> writers = new HashMap<>();
    /** Two-player relay: players by name, and who asked each of them for a game. */
    static final Map<String, PrintWriter> players = new HashMap<>();
    static final Map<String, PrintWriter> requests = new HashMap<>();
    static boolean started;

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    public static synchronized void start() throws IOException {
        if (started) return;
        String chess = System.getProperty("chess.server", "127.0.0.1");
        listen("users", chess, 8889, GameServers::users);
        listen("heartbeat", chess, 8886, GameServers::heartbeat);
        listen("online", chess, 8888, GameServers::online);
        listen("http", chess, 8080, GameServers::http);
        listen("relay", System.getProperty("twoplayer.server", "127.0.0.2"), 8888, GameServers::relay);
        started = true;
    }

    interface Part {
        void serve(Socket socket, BufferedReader in, PrintWriter out) throws Exception;
    }

    static void listen(final String name, String host, int port, final Part part) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
        System.out.println(name + " listening on " + host + ":" + port);
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    daemon(() -> serve(name, socket, part));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    static void serve(final String name, Socket socket, Part part) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream())) {
                @Override
                public String readLine() throws IOException {
                    String line = super.readLine();
                    if (line != null) log(name, line);
                    return line;
                }
            };
            part.serve(s, in, new PrintWriter(s.getOutputStream(), true));
        } catch (Exception e) {
            System.out.println(name + " closed: " + e);
        }
    }

    static void log(String name, String line) {
        received.add(name + "< " + line);
        System.out.println(name + "< " + line);
    }

    /** Username, avatar index and "first"; then "users", target, command (and value) lines. */
    static void users(Socket socket, BufferedReader in, PrintWriter out) throws IOException {
        String name = in.readLine();
        synchronized (avatars) {
            boolean invalid = name == null || name.isEmpty() || avatars.containsKey(name);
            out.println(invalid ? "invalid" : "valid");
            if (invalid) return;
        }
        String avatar = in.readLine();
        in.readLine();
        synchronized (avatars) {
            avatars.put(name, avatar);
            writers.put(name, out);
            sendList();
        }
        try {
            String line;
            while ((line = in.readLine()) != null && !line.equals("remove")) {
                if (!line.equals("users")) continue;
                String target = in.readLine();
                String command = in.readLine();
                String value = command.equals("request") ? name : in.readLine();
                PrintWriter to;
                synchronized (avatars) {
                    to = writers.get(target);
                }
                if (to != null) send(to, "1", command, value);
            }
        } finally {
            synchronized (avatars) {
                avatars.remove(name);
                writers.remove(name);
                sendList();
            }
        }
    }

    /** Sends everyone the count and "name#avatar$name#avatar...", or "null" to a user alone. */
    static void sendList() {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String> user : avatars.entrySet()) {
            list.append(list.length() == 0 ? "" : "$").append(user.getKey()).append('#').append(user.getValue());
        }
        for (PrintWriter to : writers.values()) {
            send(to, String.valueOf(avatars.size()), avatars.size() > 1 ? list.toString() : "null");
        }
    }

    static void send(PrintWriter to, String... lines) {
        synchronized (to) {
            for (String line : lines) to.println(line);
        }
    }

    static void heartbeat(Socket socket, BufferedReader in, PrintWriter out) throws Exception {
        in.readLine();
        do {
            out.println("PING");
            Thread.sleep(2000);
        } while (in.readLine() != null);
    }

    /** Object-stream header first, three request lines, then the names online as an ArrayList. */
    static void online(Socket socket, BufferedReader in, PrintWriter out) throws IOException {
        ObjectOutputStream objects = new ObjectOutputStream(socket.getOutputStream());
        objects.flush();
        for (int i = 0; i < 3; i++) in.readLine();
        synchronized (avatars) {
            objects.writeObject(new ArrayList<>(avatars.keySet()));
        }
        objects.flush();
    }

    /** Proxy-form requests: 200 to any; update_user.php's form body is kept in the log. */
    static void http(Socket socket, BufferedReader in, PrintWriter out) throws IOException {
        String request = in.readLine();
        int length = 0;
        for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
            if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
        }
        char[] body = new char[length];
        for (int read = 0; read < length; ) read += in.read(body, read, length - read);
        String answer = "OK";
        if (request.contains("update_user.php")) {
            log("update_user.php", new String(body));
            answer = "updated";
        }
        out.print("HTTP/1.1 200 OK\r\nContent-Length: " + (answer.length() + 1) + "\r\nConnection: close\r\n\r\n" + answer + "\n");
        out.flush();
    }

    /**
     * Two-player relay. Each client's first line is its username, answered with a greeting. The
     * asking side then names its opponent and writes a request, which the opponent gets after a
     * second greeting; the opponent's answer comes back with the request repeated. Acceptance
     * asks the asking side for its colour, and the opponent gets the other one; then each line
     * goes to the other side up to "checkmate".
     */
    static void relay(Socket socket, BufferedReader in, PrintWriter out) throws Exception {
        String name = in.readLine();
        synchronized (players) {
            players.put(name, out);
            players.notifyAll();
        }
        try {
            out.println("Welcome " + name);
            String line = in.readLine();
            PrintWriter peer;
            synchronized (players) {
                peer = requests.remove(name);
            }
            if (peer != null) {
                in.readLine();
                boolean accepted = line.equalsIgnoreCase("gamerequestaccepted");
                peer.println(accepted ? "colourSelection" : line);
                if (!accepted) return;
            } else {
                String request = in.readLine();
                synchronized (players) {
                    while (!players.containsKey(line)) players.wait();
                    peer = players.get(line);
                    requests.put(line, out);
                }
                peer.println(name + " asks for a game");
                peer.println(request);
                String colour = in.readLine();
                if (colour == null) return;
                peer.println(colour.equalsIgnoreCase("white") ? "black" : "white");
            }
            for (String move; (move = in.readLine()) != null; ) {
                peer.println(move);
                if (move.equalsIgnoreCase("checkmate")) return;
            }
        } finally {
            synchronized (players) {
                players.remove(name, out);
            }
        }
    }
}
