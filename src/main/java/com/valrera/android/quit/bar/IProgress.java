/*
 * Lets a progress bar take a maximum and a current value.
 */
package com.valrera.android.quit.bar;

/**
 * 改造进度条
 */
public interface IProgress {
    void setProgress(int progress);

    void setMax(int max);

    /**
     * 获取当前进度
     */
    int getProgress();
}
