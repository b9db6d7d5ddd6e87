/*
 * Shows a given web view inside a full-screen dialog, with a close button layered over its top
 * corner. The constructor builds a frame layout holding the web view and the button and sets it as
 * the content. The button, the back key while closable is true, and creation from a saved-state
 * bundle all close the dialog through dismiss. dismiss first tells the close listener, then clears
 * the fullscreen window flag and drops the listener before the dialog closes. Each regain of
 * window focus sets the flag again.
 */
package app.ui.webdialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pubmatic.sdk.common.utility.f_2;

import java.lang.ref.WeakReference;

@SuppressLint({"SetJavaScriptEnabled"})
public class CloseableDialog extends Dialog {
    public static final int BUTTON_WIDTH = f_2.a(40);
    public static final int BUTTON_HEIGHT = f_2.a(40);
    private ImageView closeButton;
    private CloseListener closeListener;
    private FrameLayout container;
    // The context is held weakly so the dialog does not keep it alive by itself. buildLayout reads
    // it while the constructor still holds a strong reference.
    private WeakReference<Context> contextRef;
    // This flag gates onBackPressed: while it is false, the back key leaves the dialog open.
    private boolean closable = true;
    private Window window;

    public interface CloseListener {
        void onClose();
    }

    public CloseableDialog(WebView webView, CloseListener closeListener) {
        this(webView.getContext(), webView, closeListener);
    }

    public CloseableDialog(Context context, WebView webView, CloseListener closeListener) {
        // The no-title black theme, together with the MATCH_PARENT sizes passed below, makes the
        // web view fill the screen.
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.contextRef = new WeakReference<>(context);
        // This stores the listener and caches the dialog's window, which dismiss and
        // enableFullscreen use to change the fullscreen flag.
        setCloseListener(closeListener);
        setContentView(buildLayout(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private FrameLayout buildLayout(View webView, int width, int height) {
        this.container = new FrameLayout(this.contextRef.get());
        FrameLayout.LayoutParams modalLayoutParams = new FrameLayout.LayoutParams(width, height);
        modalLayoutParams.gravity = Gravity.CENTER;
        modalLayoutParams.setMargins(0, 0, 0, 0);
        // The web view is added first, so it is child 0, which getContent returns. The button is
        // added after it and draws above it.
        this.container.addView(webView, modalLayoutParams);
        this.closeButton = new ImageButton(this.contextRef.get());
        this.closeButton.setBackgroundResource(com.pubmatic.sdk.common.e_2.ic_close_btn);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
        // The button sits at the top trailing corner with a 5-unit inset.
        closeParams.gravity = Gravity.END;
        closeParams.rightMargin = f_2.a(5);
        closeParams.topMargin = f_2.a(5);
        this.container.addView(this.closeButton, closeParams);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap goes through the overridden dismiss, so the close listener hears of it
                // like any other close.
                CloseableDialog.this.dismiss();
            }
        });
        return this.container;
    }

    private void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
        this.window = getWindow();
    }

    private void enableFullscreen() {
        // Fullscreen is applied again each time the window regains focus.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public ImageView getCloseButton() {
        return this.closeButton;
    }

    public View getContent() {
        return this.container.getChildAt(0);
    }

    @Override
    public void dismiss() {
        // The listener is told before the flag is cleared and the dialog goes away. It is then set
        // to null so the dialog keeps no reference to it after closing.
        this.closeListener.onClose();
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.closeListener = null;
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (this.closable) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the dialog is being rebuilt from saved state, so it is dismissed
        // at once instead of being shown again.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            enableFullscreen();
        }
    }
}
