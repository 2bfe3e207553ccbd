/* Stand-in for the old SignalR Java client's MessageReceivedHandler (stubs/, see Connection). */
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
