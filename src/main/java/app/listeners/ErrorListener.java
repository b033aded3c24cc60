/*
 * Single-method callback interface whose onError receives an integer code and a message string.
 */
package app.listeners;

public interface ErrorListener {
    void onError(int code, String message);
}
