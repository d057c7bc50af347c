/*
 * Shows a loading indicator inside a dialog that is built from a Builder holding a Context.
 * getLayout and getActivityContext supply the base dialog with its layout and owning context, and
 * initView binds the indicator view that smoothToShow and smoothToHide animate.
 */
package com.valrera.android.sdk.loading;

import android.content.Context;
import android.view.View;

import com.valrera.android.sdk.R;

public class LoadingDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Bound in initView from R.id.avi; stays null until then.
     */
    private AVLoadingIndicatorView iav;

    public LoadingDialog(Builder builder) {
        super(builder.mContext);
        mContext = builder.mContext;
    }

    @Override
    public void show() {
        super.show();
    }


    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * A no-op while iav is null, that is before initView has run or when the layout has no view
     * with id avi.
     */
    public void smoothToShow() {
        if (iav != null)
            iav.smoothToShow();
    }

    public void smoothToHide() {
        if (iav != null)
            iav.smoothToHide();
    }

    @Override
    protected void initView() {
        iav = this.findViewById(R.id.avi);
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_loading;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * The only construction path shown; the Context passed here becomes both the dialog's context
     * and getActivityContext's result.
     */
    public static class Builder {
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public LoadingDialog build() {
            return new LoadingDialog(this);
        }
    }
}
