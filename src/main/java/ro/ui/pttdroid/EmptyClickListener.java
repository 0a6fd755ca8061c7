/*
 * A view click listener whose handler ignores every click.
 */
package ro.ui.pttdroid;

import android.view.View;

/** No-op {@code View.OnClickListener}. */
public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
