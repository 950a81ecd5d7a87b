/*
 * Callback with one method that hands a single boolean result back.
 */
package app.media;

public interface BooleanCallback {

    public void onResult(boolean value);
}
