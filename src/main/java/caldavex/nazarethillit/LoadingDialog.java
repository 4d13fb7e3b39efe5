/*
 * Inflates the overlay once with its message; show and hide only switch its visibility, and hide
 * may fade it out first.
 */
package caldavex.nazarethillit;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * An overlay with a spinner and a message. Callers add its view to a RelativeLayout, which it fills.
 */
public class LoadingDialog {
    public View view;

    public LoadingDialog(Activity activity, String message) {
        // Inflating against a throwaway RelativeLayout with attach false keeps the XML's
        // RelativeLayout params without adding the view anywhere.
        view = activity.getLayoutInflater().inflate(R.layout.loading_dialog, new RelativeLayout(activity), false);
        ((TextView) view.findViewById(R.id.message)).setText(message);
    }

    public void show() {
        // Cancels a fade still running from hide(true); a cancelled animation skips its end
        // action, so the overlay is not hidden again after this show.
        view.animate().cancel();
        view.setAlpha(1);
        setVisible(true);
    }

    public void hide(boolean animate) {
        if (!animate) {
            setVisible(false);
            return;
        }
        // Alpha stays 0 after the fade; show sets it back to 1.
        view.animate().alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisible(false);
            }
        });
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
