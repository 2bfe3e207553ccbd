package alreno.com.mobilev2_android;

/**
 * EventBus message from an activity to its listeners.
 */
public class ActivityToFragmentEvent {
    private final String msg;

    /**
     * Holds the message text as received; entities.onEvent parses it as JSON.
     */
    public ActivityToFragmentEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
