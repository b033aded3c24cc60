/*
 * Single-method callback interface whose onUpdate receives an integer code and a message string.
 */
package app.listeners;

public interface UpdateListener {
    void onUpdate(int code, String message);
}
