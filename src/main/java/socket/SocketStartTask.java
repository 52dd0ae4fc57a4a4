/*
 * Runs on the manager's executor to open the socket to SdkConfig.serverUrl and register its
 * listeners. On each connect it sends the login packet. Server packets and connection failures are
 * posted to CallbackHandler's main-thread handler. The whole setup runs under the manager's lock.
 */
package socket;


import org.json.JSONArray;
import org.json.JSONObject;

import app.download.Logger;
import config.SdkConfig;
import dispatch.CallbackHandler;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Connects the manager's socket (once) and logs the visitor in; the server's packets go to
 * CallbackHandler as what 257.
 */
public final class SocketStartTask implements Runnable {
    private final SocketManager manager;

    public SocketStartTask(SocketManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The lock together with the null check makes this do nothing while a socket exists. A new
        // socket is opened only after SocketManager.close sets it to null.
        synchronized (manager.lock) {
            if (manager.socket != null) {
                return;
            }
            try {
                IO.Options options = new IO.Options();
                options.forceNew = true;
                // Only HTTP long-polling is used, so no WebSocket upgrade is attempted.
                options.transports = new String[]{"polling"};
                Socket socket = IO.socket(SdkConfig.serverUrl, options);
                socket.on(Socket.EVENT_CONNECT, args -> {
                    // connected must be true before send, because send drops packets otherwise.
                    // The login goes out on every connect event, reconnects included.
                    manager.connected = true;
                    Logger.logInfo("socket connected");
                    try {
                        JSONObject login = new JSONObject();
                        login.put("tenant", SdkConfig.tenant);
                        // A null visitorId is sent as "".
                        login.put("visitorId", SdkConfig.visitorId == null ? "" : SdkConfig.visitorId);
                        manager.send(1, new JSONArray().put(login));
                    } catch (Exception e) {
                        Logger.logError(e.getLocalizedMessage());
                    }
                });
                socket.on(Socket.EVENT_DISCONNECT, args -> manager.connected = false);
                // The first error argument, or "" if there is none, is reported as 258.
                socket.on(Socket.EVENT_CONNECT_ERROR, args -> CallbackHandler.handler.obtainMessage(258, String.valueOf(args.length > 0 ? args[0] : "")).sendToTarget());
                socket.on("com_eiisys_sdk", args -> CallbackHandler.handler.obtainMessage(257, String.valueOf(args[0])).sendToTarget());
                // The socket is stored before connect, so a second task started meanwhile sees it
                // and returns.
                manager.socket = socket;
                socket.connect();
            } catch (Exception e) {
                Logger.logError(e.getLocalizedMessage());
                // An exception during setup is reported to the host as a connection failure, 258.
                CallbackHandler.handler.obtainMessage(258, e.getLocalizedMessage()).sendToTarget();
            }
        }
    }
}
