/*
 * Single-method callback interface that hands an implementer an integer code, a message string and
 * a name.
 */
package app.listeners;

public interface DetailListener {
    void onDetail(int code, String message, String name);
}
