package com.valrera.android.sdk.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Base of the app's dialogs: no title and a clear window, so the layout draws its own frame.
 * The layout is set and initView() runs on the first show, after the window is up, so a
 * subclass's show() finds its views once super.show() has returned.
 */
public abstract class BaseDialog extends Dialog {
    private boolean contentSet;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Does nothing when the owning activity is finishing or gone. */
    @Override
    public void show() {
        Context context = getActivityContext();
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        super.show();
        if (!contentSet) {
            contentSet = true;
            setContentView(getLayout());
            initView();
        }
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract Context getActivityContext();
}
