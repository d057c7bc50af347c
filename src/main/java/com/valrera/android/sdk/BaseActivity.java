package com.valrera.android.sdk;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valrera.android.sdk.mediation.AdVideoHelper;

/**
 * Shows the subclass's layout, lets it set itself up, then hands the activity to the ads so that
 * they have a main activity and start preloading.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initData();
        AdVideoHelper.getInstance().onGameStart(this);
    }

    protected abstract int getLayoutResId();

    protected abstract void initData();
}
