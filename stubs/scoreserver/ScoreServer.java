// Stand-in for the game's score server, which is not rebuilt here: a small HTTP server on this
// machine that keeps the submitted totals in memory and answers the rank each one takes.
// Start: java -cp target/StreetSoccerII.jar scoreserver.ScoreServer [port]   (default 8765)
package scoreserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer implements Runnable {
    private final ServerSocket socket;
    private final List<Integer> totals = new ArrayList<Integer>();

    public ScoreServer(int port) throws java.io.IOException {
        socket = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("score server on port " + server.getPort());
        server.run();
    }

    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                String request = in.readLine();
                for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
                }
                String body;
                int status = 200;
                int at = request == null ? -1 : request.indexOf("score=");
                if (at < 0) {
                    status = 400;
                    body = "no score";
                } else {
                    String value = request.substring(at + 6).split("[ &]")[0];
                    body = submit(Integer.parseInt(value));
                }
                byte[] bytes = body.getBytes("UTF-8");
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Bad Request")
                        + "\r\nContent-Type: text/plain\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes("UTF-8"));
                out.write(bytes);
                out.flush();
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    /**
     * Keeps the total and answers its rank: one more than the number of higher totals.
     */
    synchronized String submit(int total) {
        totals.add(total);
        int rank = 1;
        for (int other : totals) {
            if (other > total) {
                rank++;
            }
        }
        return "rank " + rank + " of " + totals.size();
    }

    public void close() throws java.io.IOException {
        socket.close();
    }
}
