// Stand-in for the Deepbrain mpush server on messages.example:9135: frames the mpush protocol and pushes play lists; it holds no private key, so it reads no encrypted body and answers in plain (unencrypted) packets.
package host.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mpush.api.protocol.Command;
import com.mpush.api.protocol.Packet;
import com.mpush.codec.PacketEncoder;
import com.mpush.message.HandshakeOkMessage;
import com.mpush.message.OkMessage;
import com.mpush.util.ByteBuf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class MPushStandIn {
    private static final List<Session> BOUND = new CopyOnWriteArrayList<>();
    private static final AtomicInteger SESSIONS = new AtomicInteger();
    private static final AtomicInteger BINDS = new AtomicInteger();
    private static ServerSocket server;

    private MPushStandIn() {
    }

    static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = new ServerSocket(DeepbrainServices.PUSH_PORT, 10, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("port " + DeepbrainServices.PUSH_PORT, e);
        }
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Session session = new Session(server.accept());
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "mpush-standin");
        accept.setDaemon(true);
        accept.start();
    }

    /** How many user binds the stand-in has taken since it started. */
    public static int binds() {
        return BINDS.get();
    }

    /** Pushes the catalogue tracks whose name or author holds {@code keyword} as a play list to every bound client. */
    public static int pushPlayList(String keyword) {
        JsonArray list = new JsonArray();
        for (DeepbrainAsk.Track track : DeepbrainAsk.search(keyword)) {
            JsonObject item = new JsonObject();
            item.addProperty("name", track.name);
            item.addProperty("url", track.url());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("command", "playList");
        data.add("data", list);
        JsonObject content = new JsonObject();
        content.addProperty("msgType", "cmd");
        content.add("data", data);
        JsonObject message = new JsonObject();
        message.add("content", content);
        byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
        int sent = 0;
        for (Session session : BOUND) {
            if (session.send(Command.PUSH, body)) {
                sent++;
            }
        }
        return sent;
    }

    private static final class Session extends Thread {
        private final Socket socket;
        private final int sessionId = SESSIONS.incrementAndGet();

        Session(Socket socket) {
            super("mpush-standin-session");
            this.socket = socket;
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int first = in.readUnsignedByte();
                    if ((byte) first == Packet.HB_PACKET_BYTE) {
                        sendRaw(new byte[]{Packet.HB_PACKET_BYTE});
                        continue;
                    }
                    int length = (first << 24) | (in.readUnsignedByte() << 16) | (in.readUnsignedShort());
                    byte cmd = in.readByte();
                    in.skipBytes(2 + 1 + 4 + 1); // cc, flags, session id, lrc
                    in.skipBytes(length); // the body is encrypted with keys this stand-in cannot read
                    answer(Command.toCMD(cmd));
                }
            } catch (IOException e) {
                BOUND.remove(this);
            }
        }

        private void answer(Command command) {
            ByteBuf body = ByteBuf.allocate(64);
            switch (command) {
                case HANDSHAKE:
                    byte[] serverKey = new byte[16];
                    new SecureRandom().nextBytes(serverKey);
                    new HandshakeOkMessage(new Packet(Command.HANDSHAKE), null).setServerKey(serverKey)
                            .setHeartbeat(180000).setSessionId("standin-" + sessionId)
                            .setExpireTime(System.currentTimeMillis()).encode(body);
                    send(Command.HANDSHAKE, body.getArray());
                    break;
                case BIND:
                    new OkMessage(Command.BIND.cmd, new Packet(Command.OK), null).setData("bound").encode(body);
                    send(Command.OK, body.getArray());
                    if (!BOUND.contains(this)) {
                        BOUND.add(this);
                    }
                    BINDS.incrementAndGet();
                    break;
                case UNBIND:
                    BOUND.remove(this);
                    new OkMessage(Command.UNBIND.cmd, new Packet(Command.OK), null).setData("unbound").encode(body);
                    send(Command.OK, body.getArray());
                    break;
                // Every command except handshake, bind and unbind is read and dropped here without
                // an answer. The mpush server instead replies to a fast connect with an ok or an
                // error packet.
                default:
                    break;
            }
        }

        synchronized boolean send(Command command, byte[] body) {
            Packet packet = new Packet(command, sessionId);
            packet.body = body;
            ByteBuf frame = ByteBuf.allocate(Packet.HEADER_LEN + body.length);
            PacketEncoder.encode(packet, frame);
            return sendRaw(frame.getArray());
        }

        private synchronized boolean sendRaw(byte[] bytes) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(bytes);
                out.flush();
                return true;
            } catch (IOException e) {
                BOUND.remove(this);
                return false;
            }
        }
    }
}
