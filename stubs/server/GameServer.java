// Stand-in for the game's server, which is not part of this project. It speaks the app's protocol:
// `||`-separated fields, each message ended by a NUL. A new connection is sent `ping||`; a chat message
// `15||1||TEXT||` goes to every connection as `30||1||NAME||0||TEXT||`, NAME being Oyuncu1, Oyuncu2, ...
// Run on its own: java server.GameServer PORT
package server;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class GameServer implements Closeable {
    private final ServerSocket serverSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Consumer<String> onReceive;

    /** Listens on the loopback PORT (0: a free one); each message a client sends is also handed to onReceive. */
    public GameServer(int port, Consumer<String> onReceive) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.onReceive = onReceive;
        startThread("game-server", this::acceptClients);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void acceptClients() {
        int players = 0;
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                String name = "Oyuncu" + (++players);
                clients.add(client);
                send(client, "ping||");
                startThread(name, () -> serve(client, name));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket client, String name) {
        try (InputStream in = client.getInputStream()) {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b != 0) {
                    message.write(b);
                    continue;
                }
                String text = message.toString(StandardCharsets.UTF_8);
                message.reset();
                onReceive.accept(text);
                String[] fields = text.split("\\|\\|");
                if (fields.length >= 3 && fields[0].equals("15") && fields[1].equals("1")) {
                    for (Socket other : clients) {
                        send(other, "30||1||" + name + "||0||" + fields[2] + "||");
                    }
                }
            }
        } catch (IOException closed) {
            // the client went away
        } finally {
            clients.remove(client);
        }
    }

    private void send(Socket client, String message) {
        try {
            OutputStream out = client.getOutputStream();
            synchronized (client) {
                out.write((message + '\0').getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException closed) {
            clients.remove(client);
        }
    }

    /** Stops listening and closes every client. */
    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    private static void startThread(String name, Runnable work) {
        Thread thread = new Thread(work, name);
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer(Integer.parseInt(args[0]), text -> System.out.println("game server < " + text));
        System.out.println("game server on port " + server.getPort());
        Thread.currentThread().join();
    }
}
