package lover.heart.date.sweet.sweetdate.guide;

import android.os.Bundle;
import android.view.View;

import com.example.config.base.BaseActivity;
import com.example.config.log.umeng.log.EventLogger;

import java.util.ArrayList;
import java.util.List;

import lover.heart.date.sweet.sweetdate.view.checkview.CheckImageView;

/**
 * A guide step: its layout, its option tiles of which one at a time is checked, and a continue
 * button that the step enables once an option is checked.
 */
public abstract class GuideAbstractActivity extends BaseActivity {
    private final List<CheckImageView> checkViews = new ArrayList<>();
    private int checkedId = View.NO_ID;

    protected abstract int getLayoutId();

    protected abstract String getPageUrl();

    /** Adds the step's option tiles to getCheckViews(). */
    protected abstract void initOptions();

    protected abstract void enableContinue();

    public List<CheckImageView> getCheckViews() {
        return checkViews;
    }

    /** The id of the checked tile, or View.NO_ID while none is. */
    public int getCheckedId() {
        return checkedId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initOptions();
        for (CheckImageView option : checkViews) {
            option.setOnCheckChangedCallback(this::onOptionChecked);
        }
    }

    private void onOptionChecked(View checked) {
        checkedId = checked.getId();
        for (CheckImageView option : checkViews) {
            if (option != checked) option.reset();
        }
        enableContinue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.Companion.getInstance().trackPageShow(getPageUrl());
        GuideRouter.INSTANCE.route(this);
    }
}
