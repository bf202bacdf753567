/*
 * Stand-in for the radio's stream server, which can't be had: an HTTP server on 127.0.0.1 that plays
 * the MP3 files of a folder in a loop at their real-time rate. A client that asks with
 * "Icy-MetaData: 1" gets ICY metadata: icy-metaint, and StreamTitle = the file's name without
 * extension. Only MPEG-1 Layer III frames are sent; other bytes (tags) are skipped.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class RadioStation {
    public static final int META_INTERVAL = 8192;
    private static final int[] KBITS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] RATES = {44100, 48000, 32000, 0};

    private final File folder;

    public RadioStation(File folder, int port) throws IOException {
        this.folder = folder;
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = serverSocket.accept();
                    Thread player = new Thread(() -> serve(client), "station-client");
                    player.setDaemon(true);
                    player.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "station");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean icy = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                icy |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
                    + (icy ? "icy-metaint: " + META_INTERVAL + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            Stream stream = new Stream(out, icy);
            while (true) {
                File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".mp3"));
                if (files == null || files.length == 0) {
                    return;
                }
                Arrays.sort(files);
                for (File file : files) {
                    stream.title = file.getName().substring(0, file.getName().length() - 4);
                    play(Files.readAllBytes(file.toPath()), stream);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The client went away.
        }
    }

    /** Sends each frame, then sleeps for as long as the frame plays. */
    private static void play(byte[] data, Stream stream) throws IOException, InterruptedException {
        double owedMillis = 0;
        int pos = 0;
        while (pos + 4 <= data.length) {
            int header = data[pos + 2] & 0xFF;
            int bitrate = KBITS[header >> 4] * 1000, rate = RATES[(header >> 2) & 3];
            boolean mpeg1Layer3 = (data[pos] & 0xFF) == 0xFF && (data[pos + 1] & 0xFE) == 0xFA;
            if (!mpeg1Layer3 || bitrate == 0 || rate == 0) {
                pos++;
                continue;
            }
            int length = Math.min(144 * bitrate / rate + ((header >> 1) & 1), data.length - pos);
            stream.write(data, pos, length);
            pos += length;
            owedMillis += 1152 * 1000.0 / rate;
            Thread.sleep((long) owedMillis);
            owedMillis -= (long) owedMillis;
        }
    }

    /** The client's stream, with a metadata block after every META_INTERVAL bytes of audio when asked for. */
    private static class Stream {
        final OutputStream out;
        final boolean icy;
        String title;
        int untilMeta = META_INTERVAL;

        Stream(OutputStream out, boolean icy) {
            this.out = out;
            this.icy = icy;
        }

        void write(byte[] data, int offset, int length) throws IOException {
            while (icy && length >= untilMeta) {
                out.write(data, offset, untilMeta);
                offset += untilMeta;
                length -= untilMeta;
                untilMeta = META_INTERVAL;
                byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
                block[0] = (byte) ((block.length - 1) / 16);
                System.arraycopy(text, 0, block, 1, text.length);
                out.write(block);
            }
            out.write(data, offset, length);
            untilMeta -= length;
            out.flush();
        }
    }
}
