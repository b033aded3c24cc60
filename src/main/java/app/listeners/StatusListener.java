/*
 * Single-method callback interface whose onStatus receives an integer code and a message string.
 */
package app.listeners;

public interface StatusListener {
    void onStatus(int code, String message);
}
