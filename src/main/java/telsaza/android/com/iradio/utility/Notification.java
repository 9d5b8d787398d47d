/*
 * Shows Snackbar messages on the given view: error keeps one up until its OK action dismisses it,
 * and show hides itself.
 */
package telsaza.android.com.iradio.utility;

import android.support.design.widget.Snackbar;
import android.view.View;

public class Notification {
    private Snackbar snackbar;
    private View view;

    public Notification(View view) {
        this.view = view;
    }

    public void error(String message) {
        snackbar = Snackbar
                .make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });

        snackbar.show();
    }

    public void show(String message) {
        // Snackbar.make accepts 3000 as a duration in milliseconds in place of a LENGTH_ constant.
        Snackbar.make(view, message, 3000).show();
    }
}
