package twitter.download.core.event;

/**
 * EventBus message. Type 1: a download finished; type 2: clear the list.
 */
public class MessageEvent {

    private final int type;

    public MessageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
