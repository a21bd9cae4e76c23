package util;

// EventBus message: what to reload, and an optional list type.
public class OrderEventMessage {
    private String message;
    private String type;

    public OrderEventMessage(String message) {
        this.message = message;
    }

    public OrderEventMessage(String message, String type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
