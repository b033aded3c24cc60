/*
 * Single-method callback interface whose onItem receives an integer code and a message string.
 */
package app.listeners;

public interface ItemListener {
    void onItem(int code, String message);
}
