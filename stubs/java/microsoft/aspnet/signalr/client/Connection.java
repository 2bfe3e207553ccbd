/*
 * Stand-in for the old SignalR Java client, which no registry serves. It long-polls the message
 * server's stand-in: GET <url>/poll?since=<last id> answers a JSON array of {"id", "message"}
 * once there is a message newer than <last id> (or an empty array after a wait; -1 first asks for
 * the latest id). Each message goes
 * to the received handler; a failed poll or stop() ends the connection and runs the closed handler.
 */
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class Connection {

    private final String url;
    private final Logger logger;
    private volatile MessageReceivedHandler onReceived;
    private volatile Runnable onClosed;
    private volatile Thread poller;
    private long lastId = -1;

    public Connection(String url, Logger logger) {
        this.url = url;
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }

    public void received(MessageReceivedHandler handler) {
        onReceived = handler;
    }

    public void closed(Runnable handler) {
        onClosed = handler;
    }

    /**
     * The transport is ignored here; SignalR's start uses it and returns a future.
     */
    public void start(ClientTransport transport) {
        Thread thread = new Thread(this::poll, "signalr-long-polling");
        thread.setDaemon(true);
        poller = thread;
        thread.start();
    }

    private void poll() {
        Thread self = Thread.currentThread();
        try {
            while (poller == self) {
                HttpURLConnection http = (HttpURLConnection) new URL(url + "/poll?since=" + lastId).openConnection();
                http.setConnectTimeout(10000);
                http.setReadTimeout(60000);
                JsonArray messages;
                try (InputStreamReader in = new InputStreamReader(http.getInputStream(), "UTF-8")) {
                    messages = JsonParser.parseReader(in).getAsJsonArray();
                }
                for (JsonElement m : messages) {
                    lastId = m.getAsJsonObject().get("id").getAsLong();
                    logger.log("received " + m);
                    MessageReceivedHandler handler = onReceived;
                    JsonElement message = m.getAsJsonObject().get("message");
                    if (poller == self && handler != null && !message.isJsonNull()) handler.onMessageReceived(message);
                }
            }
        } catch (Exception e) {
            logger.log("long polling ended: " + e);
            end(self);
        }
    }

    private void end(Thread thread) {
        if (poller == thread && thread != null) {
            poller = null;
            Runnable handler = onClosed;
            if (handler != null) handler.run();
        }
    }

    public void stop() {
        end(poller);
    }

    public void disconnect() {
        stop();
    }
}
