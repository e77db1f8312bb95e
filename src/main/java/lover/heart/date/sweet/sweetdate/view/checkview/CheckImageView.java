/*
 * Frame layout that inflates check_image_view and acts as a one-way selectable option. A tap marks
 * it checked, shows the mask and check images and notifies the listener, and only reset() clears
 * it again. Both constructors inflate and bind the child views before any setter can run. setImage
 * and setTvText do nothing when their view id was not found.
 */
package lover.heart.date.sweet.sweetdate.view.checkview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.example.config.view.RoundImageView;
import com.umeet.social.live.chat.R;

public class CheckImageView extends FrameLayout {
    private AppCompatImageView checkImage;
    private boolean checked;
    private OnCheckChangedListener checkedChangedListener;
    private AppCompatImageView maskImage;
    private RoundImageView optionImage;
    private AppCompatTextView textView;

    public CheckImageView(Context context) {
        this(context, null);
    }

    private void hideMasks() {
        // 8 is View.GONE, so the hidden images take no layout space.
        this.maskImage.setVisibility(8);
        this.checkImage.setVisibility(8);
    }

    private void setClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on a view that is already checked are ignored, so the listener fires once
                // per check until reset() is called.
                if (!CheckImageView.this.checked) {
                    CheckImageView.this.checked = true;
                    CheckImageView.this.showMasks();
                    if (CheckImageView.this.checkedChangedListener != null) {
                        // The listener is set on this view itself, so the view passed here is this
                        // CheckImageView.
                        CheckImageView.this.checkedChangedListener.onCheckChanged(view);
                    }
                }
            }
        });
    }

    private void bindViews() {
        // findViewById searches the children just inflated into this layout, and any id it does
        // not find leaves its field null.
        this.optionImage = (RoundImageView) findViewById(R.id.iv_option);
        this.checkImage = (AppCompatImageView) findViewById(R.id.iv_check);
        this.maskImage = (AppCompatImageView) findViewById(R.id.iv_mask);
        this.textView = (AppCompatTextView) findViewById(R.id.tv_text);
        setClickListener();
    }

    public String getTvtextStr() {
        AppCompatTextView appCompatTextView = this.textView;
        if (appCompatTextView != null) {
            return String.valueOf(appCompatTextView.getText());
        }
        return "";
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void reset() {
        this.checked = false;
        hideMasks();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setImage(int resId) {
        AppCompatImageView appCompatImageView = this.optionImage;
        if (appCompatImageView != null) {
            appCompatImageView.setImageResource(resId);
        }
    }

    public void setOnCheckChangedCallback(OnCheckChangedListener onCheckChangedListener) {
        this.checkedChangedListener = onCheckChangedListener;
    }

    public void setTvText(String text) {
        TextView textView = this.textView;
        if (textView != null) {
            // Concatenating with an empty string makes a null argument show as the word null
            // instead of clearing the text.
            textView.setText("" + text);
        }
    }

    public CheckImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        FrameLayout.inflate(context, R.layout.check_image_view, this);
        bindViews();
    }

    private void showMasks() {
        // 0 is View.VISIBLE.
        this.maskImage.setVisibility(0);
        this.checkImage.setVisibility(0);
    }
}
