package lover.heart.date.sweet.sweetdate.view.checkview;

import android.view.View;

/** Told when a CheckImageView becomes checked. */
public interface OnCheckChangedListener {
    void onCheckChanged(View view);
}
