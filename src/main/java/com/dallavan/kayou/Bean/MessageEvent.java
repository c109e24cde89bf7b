package com.dallavan.kayou.Bean;

/**
 * EventBus event telling the terminal connection state: a status code, a message to show and the
 * colour (a resolved colour value) to show it in.
 */
public class MessageEvent {

    private int color;
    private String message;
    private String status;

    public MessageEvent() {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
