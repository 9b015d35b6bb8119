/*
 * A background thread accepts one connection on a free port and writes each record (UTF name, long
 * length, bytes) to a file in the folder until the stream ends; awaitFiles joins that thread, then
 * copies the received list.
 */
package stubs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the receiving device of a file transfer: accepts one TransferService connection on
 * a local port and writes each file it carries (name, length, bytes) into a folder.
 */
public class TransferReceiver implements AutoCloseable {
    private final ServerSocket server;
    private final List<File> received = new ArrayList<>();
    private final Thread thread;

    public TransferReceiver(InetAddress address, File folder) throws IOException {
        server = new ServerSocket(0, 1, address);
        thread = new Thread(() -> receive(folder));
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void receive(File folder) {
        try (Socket socket = server.accept(); DataInputStream in = new DataInputStream(socket.getInputStream())) {
            byte[] buffer = new byte[8192];
            while (true) {
                String name;
                try {
                    name = in.readUTF();
                } catch (EOFException end) {
                    return;
                }
                long left = in.readLong();
                File file = new File(folder, name);
                try (OutputStream out = new FileOutputStream(file)) {
                    while (left > 0) {
                        int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (read < 0) {
                            throw new EOFException("stream ended inside " + name);
                        }
                        out.write(buffer, 0, read);
                        left -= read;
                    }
                }
                synchronized (received) {
                    received.add(file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The files received once the sender has closed the connection, waiting at most millis. */
    public List<File> awaitFiles(long millis) throws InterruptedException {
        thread.join(millis);
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
