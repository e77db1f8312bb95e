/*
 * Linear RecyclerView layout manager whose smooth scrolls run at an adjustable time per pixel, and
 * whose vertical scrolling stays off until setScrollEnabled(true) is called.
 */
package lover.heart.date.sweet.sweetdate.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    private Context context;
    /**
     * Time per pixel, in milliseconds, before dividing by screen density; a smaller value scrolls
     * faster.
     */
    private float scrollSpeedFactor = 0.03f;
    private boolean scrollEnabled = false;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(this.context) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // With the default 0.03 and density 2, each pixel takes 0.015 ms.
                return ScrollSpeedLinearLayoutManger.this.scrollSpeedFactor / displayMetrics.density;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public void updateScrollSpeed() {
        // Multiplying by density cancels the division in calculateSpeedPerPixel, so every pixel
        // then takes 0.1 ms on any screen, slower than the default.
        this.scrollSpeedFactor = 0.1f * this.context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean canScrollVertically() {
        // False by default, so RecyclerView refuses vertical drag scrolling until
        // setScrollEnabled(true).
        return this.scrollEnabled;
    }
}
