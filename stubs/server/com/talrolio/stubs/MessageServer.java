// A stand-in for the message server that SocketClient reads from: it listens on 127.0.0.1 and
// sends each connection the next line of its message file (stubs/data/messages.txt), then closes
// it. Once every line has been sent, a connection is closed with nothing sent.
package com.talrolio.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MessageServer {
    public static final Path MESSAGES = Paths.get("stubs", "data", "messages.txt");

    private final ServerSocket socket;
    private final List<String> lines;
    private int next;

    private MessageServer(ServerSocket socket, List<String> lines) {
        this.socket = socket;
        this.lines = lines;
    }

    /** Binds 127.0.0.1 on port (SocketClient connects to 1200) and serves the lines of messages. */
    public static MessageServer start(Path messages, int port) {
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress("127.0.0.1", port));
            MessageServer s = new MessageServer(ss, Files.readAllLines(messages, UTF_8));
            Thread t = new Thread(s::serve, "message-server");
            t.setDaemon(true);
            t.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket c = socket.accept(); OutputStream out = c.getOutputStream()) {
                if (next < lines.size()) {
                    out.write((lines.get(next++) + "\n").getBytes(UTF_8));
                }
            } catch (IOException e) {
                // closed by stop(), or the client went away
            }
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Path.of(args[0]) : MESSAGES, 1200);
        System.out.println("message server on 127.0.0.1:1200");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
