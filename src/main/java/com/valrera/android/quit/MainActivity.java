/*
 * Hosts a two-page screen: a home fragment and a withdraw fragment share one container and are
 * switched by show and hide rather than replace. initData wires the bottom bar only when
 * XSBusiSdk.isBusiOpen() is true, then always builds the fragments. The task button, the withdraw
 * button and the HomeFragment callback all end in showFragment, which depends on the list order
 * set by initFragment. The chosen tab is marked by growing its icon to 70dp and shrinking the
 * other to 63dp.
 */
package com.valrera.android.quit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.magiclab.quiz.R;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.sdk.BaseActivity;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements HomeFragment.IOnMessageClick {

    /**
     * Filled only by initFragment; showFragment reads indexes 0 and 1 and casts them, so calling
     * it earlier throws IndexOutOfBoundsException.
     */
    public List<Fragment> fragments = new ArrayList<>();

    private ImageView task_iv;
    private ImageView withdraw_iv;
    private FrameLayout container_fl;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(IDT.attachBaseContext(base));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main2;
    }

    @Override
    protected void initData() {
        // When this check fails the bar keeps its layout visibility, the buttons get no listeners
        // and task_iv and withdraw_iv stay null.
        if (XSBusiSdk.isBusiOpen()) {
            findViewById(R.id.bottom_cl).setVisibility(View.VISIBLE);

            task_iv = findViewById(R.id.task_iv);
            withdraw_iv = findViewById(R.id.withdraw_iv);

            task_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonAudioManager.getInstance().play();
                    // Both casts assume the two icons sit directly in a LinearLayout; a different
                    // parent would throw ClassCastException here.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) task_iv.getLayoutParams();
                    layoutParams.width = Utils.dip2px(MainActivity.this, 70);
                    layoutParams.height = Utils.dip2px(MainActivity.this, 70);
                    task_iv.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) withdraw_iv.getLayoutParams();
                    layoutParams1.width = Utils.dip2px(MainActivity.this, 63);
                    layoutParams1.height = Utils.dip2px(MainActivity.this, 63);
                    withdraw_iv.setLayoutParams(layoutParams1);

                    // Animated switch, so HomeFragment.enter() runs before it is shown.
                    showFragment(0, true);
                }
            });
            withdraw_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonAudioManager.getInstance().play();
                    goWithDraw();
                }
            });
        }

        container_fl = findViewById(R.id.container_fl);
        initFragment();
    }

    private void goWithDraw() {
        // The fields are still null when the bar was never set up, for example when openWithDraw
        // arrives while isBusiOpen() returned false, so the views are looked up here.
        if (task_iv == null) {
            task_iv = findViewById(R.id.task_iv);
        }
        if (withdraw_iv == null) {
            withdraw_iv = findViewById(R.id.withdraw_iv);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) task_iv.getLayoutParams();
        layoutParams.width = Utils.dip2px(MainActivity.this, 63);
        layoutParams.height = Utils.dip2px(MainActivity.this, 63);
        task_iv.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) withdraw_iv.getLayoutParams();
        layoutParams1.width = Utils.dip2px(MainActivity.this, 70);
        layoutParams1.height = Utils.dip2px(MainActivity.this, 70);
        withdraw_iv.setLayoutParams(layoutParams1);

        // Index 1 selects the withdraw fragment and triggers its refresh.
        showFragment(1, true);
    }

    /**
     * The add order fixes the list order that showFragment relies on: index 0 is HomeFragment and
     * index 1 is WithDrawFragment. A restored activity gets both back from the fragment manager by
     * tag, instead of adding new ones beside them.
     */
    private void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment homeFragment = getSupportFragmentManager().findFragmentByTag("home");
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            transaction.add(R.id.container_fl, homeFragment, "home");
        }

        Fragment withdrawFragment = getSupportFragmentManager().findFragmentByTag("withdraw");
        if (withdrawFragment == null) {
            withdrawFragment = new WithDrawFragment();
            transaction.add(R.id.container_fl, withdrawFragment, "withdraw");
        }

        fragments.add(homeFragment);
        fragments.add(withdrawFragment);

        // Both this commit and the one made by showFragment run later in order, so the show and
        // hide act on fragments already added.
        transaction.commit();
        // First display is home, with no animation.
        this.showFragment(0, false);

    }

    public void showFragment(int index, boolean isUseAni) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        HomeFragment fragTaskGame = (HomeFragment) fragments.get(0);
        WithDrawFragment fragWithDraw = (WithDrawFragment) fragments.get(1);
        // Each switch replaces HomeFragment's arguments with a fresh empty Bundle.
        Bundle bundle = new Bundle();
        if (index == 0) {
            if (isUseAni) {
                fragTaskGame.enter();
            }
            transaction.show(fragTaskGame);
            transaction.hide(fragWithDraw);
        } else {
            if (isUseAni) {
                fragTaskGame.leave();
            }
            transaction.show(fragWithDraw);
            transaction.hide(fragTaskGame);
            // Runs on every switch to withdraw, animated or not, so the page is reloaded each time
            // it is shown.
            fragWithDraw.refreshData();
        }
        fragTaskGame.setArguments(bundle);
        transaction.commit();
    }

    @Override
    public void openWithDraw() {
        // Called from HomeFragment; same path as the withdraw button except that no click sound
        // plays.
        goWithDraw();
    }
}
