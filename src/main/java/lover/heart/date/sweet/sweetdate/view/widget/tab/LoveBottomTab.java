/*
 * Bottom navigation bar built as a horizontal LinearLayout. Every constructor inflates
 * love_bottom_bar_layout, and setTabEntities then inserts one item view per TabEntity, each taking
 * an equal share of the screen width. A tap on an item's click area only reports its index to the
 * OnTabSelectListener. Icons and underline change only when setCurrentTab is called. The setters
 * find tab i with getChildAt(i), so they depend on tabs sitting at child indices 0 to n-1.
 */
package lover.heart.date.sweet.sweetdate.view.widget.tab;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.config.Logger;
import com.umeet.social.live.chat.R;

import java.util.ArrayList;

import com.example.config.SystemUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class LoveBottomTab extends LinearLayout {
    Context context;
    ArrayList<TabEntity> tabEntities;
    OnTabSelectListener tabSelectListener;

    public LoveBottomTab(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.love_bottom_bar_layout, this, true);
    }

    public void setTabLineSelected(int index, boolean showLine) {
        // A negative or out-of-range index, a null list or an empty list makes this a no-op; with
        // 3 tabs, index 3 fails the index > 2 check and returns.
        if (index < 0 || this.tabEntities == null || this.tabEntities.size() < 1 || index > this.tabEntities.size() - 1) {
            return;
        }
        // Storing the flag on the entity lets a later setCurrentTab show or hide the underline to
        // match.
        this.tabEntities.get(index).showLine = showLine;
        View childAt = getChildAt(index);
        // Shows the line or sets it to GONE (8), whereas setCurrentTab hides lines with INVISIBLE
        // (4), which keeps their space.
        if (showLine) {
            childAt.findViewById(R.id.line).setVisibility(0);
        } else {
            childAt.findViewById(R.id.line).setVisibility(8);
        }
        invalidate();
    }

    public void setUnreadText(int index, String text) {
        if (index < 0 || this.tabEntities == null || this.tabEntities.size() < 1 || index > this.tabEntities.size() - 1) {
            return;
        }
        AppCompatTextView appCompatTextView = (AppCompatTextView) getChildAt(index).findViewById(R.id.unread);
        // Null or empty text hides the badge with GONE; any other text is shown in it.
        if (!TextUtils.isEmpty(text)) {
            appCompatTextView.setVisibility(0);
            appCompatTextView.setText(text);
            invalidate();
        } else {
            appCompatTextView.setVisibility(8);
            invalidate();
        }
    }

    public void setCurrentTab(int index) {
        if (index < 0 || this.tabEntities == null || this.tabEntities.size() < 1 || index > this.tabEntities.size() - 1) {
            return;
        }
        // The loop runs over the entity count rather than getChildCount, so only the tab item
        // views are touched.
        for (int i = 0; i < this.tabEntities.size(); i++) {
            View childAt = getChildAt(i);
            ImageView imageView = (ImageView) childAt.findViewById(R.id.home_icon);
            View line = childAt.findViewById(R.id.line);
            if (i == index) {
                imageView.setImageResource(this.tabEntities.get(i).getSelectedIconRes());
                if (this.tabEntities.get(i).showLine) {
                    line.setVisibility(0);
                } else {
                    // Even the selected tab hides its line unless showLine was set through
                    // setTabLineSelected.
                    line.setVisibility(4);
                }
            } else {
                imageView.setImageResource(this.tabEntities.get(i).getUnselectedIconRes());
                line.setVisibility(4);
            }
        }
        invalidate();
    }

    public void setTabEntities(ArrayList<TabEntity> entities) {
        // The field is stored even when null, which turns the other setters into no-ops until a
        // list is given. Each call inserts a new set of item views without removing ones added
        // earlier.
        this.tabEntities = entities;
        if (entities == null) {
            return;
        }
        for (int i = 0; i < entities.size(); i++) {
            // With a null parent, the size given in the item's XML is not applied, so width and
            // height are set explicitly below.
            ViewGroup viewGroup = (ConstraintLayout) LayoutInflater.from(this.context).inflate(R.layout.love_bottom_bar_item, null);
            Logger.log("testTab", "setTabEntities: " + entities.get(i).label + "," + entities.get(i).getUnselectedIconRes());
            // Integer division splits the screen width evenly: 1080 px over 4 tabs gives 270 px
            // each, while 1080 over 7 gives 154 and leaves 2 px unused. The height is 80 dp
            // converted to pixels.
            viewGroup.setLayoutParams(new LinearLayout.LayoutParams(SystemUtil.getScreenWidth(this.context) / entities.size(), AutoSizeUtils.dp2px(this.context, 80.0f)));
            ImageView imageView = (ImageView) viewGroup.findViewById(R.id.home_icon);
            AppCompatTextView appCompatTextView = (AppCompatTextView) viewGroup.findViewById(R.id.unread);
            TextView textView = (AppCompatTextView) viewGroup.findViewById(R.id.home_title);
            View clickArea = viewGroup.findViewById(R.id.click_area);
            textView.setText(entities.get(i).getTitle());
            imageView.setImageResource(entities.get(i).getUnselectedIconRes());
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index comes from the tag set on the click area below, which is already
                    // in place before any tap can happen.
                    int intValue = ((Integer) view.getTag()).intValue();
                    if (LoveBottomTab.this.tabSelectListener != null) {
                        LoveBottomTab.this.tabSelectListener.onTabSelect(intValue);
                    }
                }
            });
            viewGroup.setTag(Integer.valueOf(i));
            clickArea.setTag(Integer.valueOf(i));
            // Inserting at position i places the tabs at child indices 0 to n-1, ahead of the
            // views inflated from the base layout, which matches the getChildAt(index) lookups in
            // the other setters.
            addView(viewGroup, i);
        }
        invalidate();
    }

    public void setTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.tabSelectListener = onTabSelectListener;
    }

    public LoveBottomTab(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initView(context);
    }

    public LoveBottomTab(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        initView(context);
    }
}
