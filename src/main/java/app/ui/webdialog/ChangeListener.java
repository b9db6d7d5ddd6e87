/*
 * Single-method callback that is passed one boolean value.
 */
package app.ui.webdialog;

public interface ChangeListener {
    void onChanged(boolean value);
}
