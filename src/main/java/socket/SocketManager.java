package socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.Logger;
import config.SdkConfig;
import io.socket.client.Socket;

/**
 * The one socket to the chat server; packets go out as "com_eiisys_sdk" events.
 */
public final class SocketManager {
    public final Object lock = new Object();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean connected;
    /** Set and cleared under lock. */
    public Socket socket;

    /** Sends a packet of the given type; dropped when not connected, as JSAndroid.emitMsg does. */
    public void send(int packageType, JSONArray body) {
        try {
            JSONObject packet = new JSONObject();
            packet.put("version", 1);
            packet.put("packageType", packageType);
            packet.put("packageId", UUID.randomUUID().toString());
            packet.put("clientId", SdkConfig.clientId);
            packet.put("body", body);
            synchronized (lock) {
                if (connected && socket != null) {
                    socket.emit("com_eiisys_sdk", packet);
                }
            }
        } catch (JSONException e) {
            Logger.logError(e.getLocalizedMessage());
        }
    }

    /** Closes the socket (logout, chat closed). */
    public void close() {
        synchronized (lock) {
            if (socket != null) {
                socket.off();
                socket.disconnect();
                socket = null;
            }
            connected = false;
        }
    }

    public static class SingletonHolder {
        public static final SocketManager instance = new SocketManager();
    }
}
