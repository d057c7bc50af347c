/*
 * Shows a cash withdrawal screen. onCreateView fills the balance and level labels, shows the
 * loading overlay and asks XSBusiSdk for the withdrawal options; the callback builds an
 * AmountAdapter and preselects the first option. Tapping a grid cell goes through
 * amountItemChecked, which marks one WithdrawItemV3 as selected, redraws the grid and rewrites the
 * requirement lines through updateInfo. The claim button runs withdraw, which checks the selected
 * option and may open an input dialog whose result feeds withDraw and the SDK request.
 * selectedItem and withdrawConfig are the shared state, and both stay null until a config callback
 * succeeds.
 */
package com.valrera.android.quit;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.quit.view.SettingDialog;
import com.valrera.android.quit.view.WithdrawInputDialog;
import com.valrera.android.quit.view.WithdrawSuccessDialog;
import com.valrera.android.sdk.loading.AVLoadingIndicatorView;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithDrawFragment extends Fragment {

    private TextView claim_tv;
    private ImageView setting;
    private View loadingView;
    private TextView tvCashValue;
    private TextView level_tv;

    private RecyclerView amount_rv;
    private AmountAdapter mAdapter;
    /**
     * Holds the last config that arrived non-null. A failed fetch only shows a toast, so an
     * earlier config and its adapter stay in place.
     */
    private WithdrawConfigBean withdrawConfig;
    private TextView warn_title_text, warn_info_1_text, warn_info_2_text;
    private AVLoadingIndicatorView iav;

    /**
     * Set by amountItemChecked and by the config callback. It is read by the claim button, by
     * updateInfo and by withDraw, which sends its id.
     */
    private WithdrawItemV3 selectedItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.ppl_activity_layout_oversea_withdraw, container, false);
        loadingView = mContentView.findViewById(com.live.kwai.R.id.loading);
        // A clickable view consumes the touches that land on it, so while the overlay is visible,
        // taps do not reach the buttons or grid behind it.
        loadingView.setClickable(true);
        iav = mContentView.findViewById(R.id.avi);


        this.amount_rv = mContentView.findViewById(R.id.amount_rv);
        // Options fill three columns, so six options give two rows of three.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        amount_rv.setLayoutManager(manager);

        tvCashValue = mContentView.findViewById(R.id.cashValue);
        tvCashValue.getPaint().setFakeBoldText(true);
        tvCashValue.setText(getActivity().getString(R.string.amount_unit) + " " + Utils.formatNumber(XSBusiSdk.getCashAmount()));


        level_tv = mContentView.findViewById(R.id.level_tv);
        level_tv.setText("Lv:" + DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0));

        claim_tv = mContentView.findViewById(R.id.claim_tv);
        claim_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAudioManager.getInstance().play();
                // Passes whatever selectedItem holds when the tap happens, which is null until the
                // config callback has selected something.
                withdraw(selectedItem);
            }
        });

        setting = mContentView.findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonAudioManager.getInstance().play();
                // The dialog's button callback is empty, so the dialog's own behaviour is all that
                // happens.
                new SettingDialog.Builder(getActivity()).setButtonClick(() -> {
                }).build().show();
            }
        });

        initUpdateView(mContentView);

        // showLoading only acts while the overlay is GONE. The config callback's hideLoading
        // removes the overlay whether the fetch succeeds or fails.
        showLoading();
        updateWithdrawConfig();
        return mContentView;
    }

    private void initUpdateView(View mContentView) {
        warn_title_text = mContentView.findViewById(R.id.warn_title_text);
        warn_info_1_text = mContentView.findViewById(R.id.warn_info_1_text);
        warn_info_2_text = mContentView.findViewById(R.id.warn_info_2_text);
    }

    private void updateWithdrawConfig() {
        XSBusiSdk.getNewWithdrawConfig(new WithdrawConfigCallback() {
            @Override
            public void onWithdrawConfigGet(WithdrawConfigBean config) {
                // The callback may arrive on a background thread, so the check for a detached or
                // finishing page comes first and UI work is posted to the main thread.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // With a null config, nothing but the toast happens: withdrawConfig, the
                        // adapter and selectedItem keep their earlier values.
                        if (config != null) {
                            withdrawConfig = config;
                            // The adapter keeps the same list object as config.withdrawConfigs, so
                            // the isSelected flags that amountItemChecked sets on those items show
                            // up when the grid rebinds.
                            mAdapter = new AmountAdapter(config.withdrawConfigs);
                            amount_rv.setAdapter(mAdapter);

                            // The adapter must be set before this call, so its redraw reaches the
                            // list. An empty withdrawConfigs list leaves nothing selected.
                            if (config.withdrawConfigs.isEmpty()) {
                                selectedItem = null;
                                return;
                            }
                            amountItemChecked(0);
                            selectedItem = config.withdrawConfigs.get(0);
                        } else {
                            Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks run in a fixed order: no selection, no config, a price above the cash balance, then
     * the per-type rules. Only type 1 can lead to a request, through the input dialog; every other
     * type ends in a toast.
     */
    private void withdraw(WithdrawItemV3 item) {
        if (item == null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.choose_amount), Toast.LENGTH_SHORT).show();
            return;
        }

        if (withdrawConfig == null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.read_withdraw_error_retry), Toast.LENGTH_SHORT).show();
            return;
        }

        // Both values are parsed to double for the comparison. For example, an option balance of
        // "10" against a cash amount of "7.5" shows the not-enough toast and stops.
        if (Utils.getDoubleValue(item.balance) > Utils.getDoubleValue(XSBusiSdk.getCashAmount()) && withdrawConfig != null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.amount_not_enough_video_reward), Toast.LENGTH_SHORT).show();
            return;
        }
        // A type 1 option needs a remaining quota (residue) above zero and a stored totalRight of
        // at least 5. For example, totalRight 4 shows the first-withdrawal toast.
        if (item.type == 1) {
            if (item.residue <= 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.rest_not_enouth), Toast.LENGTH_SHORT).show();
                return;
            } else {
                int totalRight = DataCenter.getInt("totalRight", 0);
                if (totalRight < 5 ) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.withdraw_amount_first_not_enought), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The input dialog opens only when IDT.getCountry() returns "1". For any other value
            // the method returns without a message.
            if (!"1".equals(IDT.getCountry())) {
                return;
            }

            WithdrawInputDialog dialog = new WithdrawInputDialog.Builder(getActivity()).setButtonClick(new WithdrawInputDialog.OnButtonClick() {
                @Override
                public void onCancelClick() {
                }

                @Override
                public void onWithDraw(String name, String account, String payType) {
                    // The dialog's submit hands the entered name, account and pay type to
                    // withDraw, which sends the request.
                    withDraw(name, account, payType);
                }
            }).build();
            dialog.show();

            // The stored flag makes the Withdrawal_show_A event fire only while the flag is still
            // 0. After the first report it is set to 1 and the event is skipped.
            if (DataCenter.getInt("Withdrawal_show_A", 0) == 0) {
                UnityNative.OnEvent("Withdrawal_show_A");
                DataCenter.putInt("Withdrawal_show_A", 1);
            }
            return;
        }

        // Both branches end with a toast. A user with 3 of 7 required login days gets the
        // login-days message; once daysLogin reaches totalDdays, the level message is shown
        // instead.
        if (item.daysLogin < item.totalDdays) {
            Toast.makeText(getActivity(), getString(R.string.logindays_unarrive_str), Toast.LENGTH_SHORT).show();
            return;
        } else {
            Toast.makeText(getActivity(), getString(R.string.level_unarrive_str), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Builds the request fields from the dialog input. The entered name is sent as fullName only
     * when IDT.getCountry() is "1"; otherwise a fixed string takes its place.
     */
    private void withDraw(String name, String account, String payType) {
        Map<String, String> map = new HashMap<>();
        map.put("accountNo", account);
        if ("1".equals(IDT.getCountry())) {
            map.put("fullName", name);
        } else {
            map.put("fullName", "qwe");
        }

        showLoading();

        // The option id comes from selectedItem as it stands when the dialog submits, not from the
        // item that withdraw checked.
        XSBusiSdk.withdraw(selectedItem.id, payType, map, new WithdrawCallback() {
            @Override
            public void onWithdrawResult(WithdrawResult result) {
                // hideLoading runs before the detach check because it does its own activity check.
                hideLoading();
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The balance label is refreshed whatever the result code is.
                        tvCashValue.setText(getActivity().getString(R.string.amount_unit) + " " + Utils.formatNumber(XSBusiSdk.getCashAmount()));

                        // A code of "0" counts as success. The event value is formatted with eight
                        // decimals, and commas are turned into dots so locales with a decimal
                        // comma still report a dot. For example, a rate of 0.01 gives 1.5*50*0.01
                        // = 0.75, reported as "0.75000000".
                        if(result.code.equals("0")) {
                            new WithdrawSuccessDialog.Builder(getActivity()).build().show();
                            UnityNative.OnEvent("JB_WITHDRAW:"+new DecimalFormat("0.00000000").format(1.5*50*XSBusiSdk.getUSRate()).replace(",","."));
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.network_error_retry), Toast.LENGTH_SHORT).show();
                        }

                        // A refresh refetches the config, which rebuilds the adapter and resets
                        // the selection to the first option.
                        if (result.refresh) {
                            updateWithdrawConfig();
                        }
                    }
                });


            }
        });

        // Reported right after the request is sent, without waiting for the result, and only while
        // the stored flag is 0.
        if (DataCenter.getInt("Withdrawal_confirm", 0) == 0) {
            UnityNative.OnEvent("Withdrawal_confirm");
            DataCenter.putInt("Withdrawal_confirm", 1);
        }

    }

    /**
     * Public entry point for refreshing this page from outside. It needs the view to be created
     * and the fragment attached, because it writes to tvCashValue and calls getActivity without
     * checks. updateInfo uses the current selection, and the refetch may then replace that
     * selection.
     */
    public void refreshData() {
        tvCashValue.setText(getActivity().getString(R.string.amount_unit) + " " + Utils.formatNumber(XSBusiSdk.getCashAmount()));
        level_tv.setText("Lv:" + DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0));
        updateInfo();
        updateWithdrawConfig();
    }

    /**
     * tag is an index into withdrawConfigs, and an index out of range throws. Every flag is
     * cleared before one is set, so at most one item is marked selected at a time.
     */
    private void amountItemChecked(int tag) {
        WithdrawItemV3 item = withdrawConfig.withdrawConfigs.get(tag);
        for (WithdrawItemV3 wi : withdrawConfig.withdrawConfigs) {
            wi.isSelected = false;
        }
        item.isSelected = true;
        selectedItem = item;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        updateInfo();
    }

    /**
     * Chooses which target/current pair to show. Type 1 shows the answer count against 5. Other
     * types check, in order: a cash shortfall, then missing login days, then level. For example,
     * an option of 10 with 7.5 cash shows target 10 and current 7.5.
     */
    private void updateInfo() {
        if (selectedItem == null) {
            return;
        }

        // The title highlights the formatted amount inside the localized sentence.
        String title = getString(R.string.withdraw_info_title, Utils.formatNumber(selectedItem.balance));
        warn_title_text.setText(getClickableSpan(title, Utils.formatNumber(selectedItem.balance)));

        if (selectedItem.type == 1) {
            String target = getString(R.string.withdraw_amount_first_target, "5");
            warn_info_1_text.setText(getClickableSpan(target, "5"));

            int totalRight = DataCenter.getInt("totalRight", 0);
            String current = getString(R.string.withdraw_amount_first_current, totalRight + "");
            warn_info_2_text.setText(getClickableSpan(current, totalRight + ""));
        } else {
            if (Utils.getDoubleValue(selectedItem.balance) > Utils.getDoubleValue(XSBusiSdk.getCashAmount())) {
                String target = getString(R.string.withdraw_amount_target, Utils.formatNumber(selectedItem.balance));
                warn_info_1_text.setText(getClickableSpan(target, Utils.formatNumber(selectedItem.balance)));

                String current = getString(R.string.withdraw_amount_current, Utils.formatNumber(XSBusiSdk.getCashAmount()));
                warn_info_2_text.setText(getClickableSpan(current, Utils.formatNumber(XSBusiSdk.getCashAmount())));
            } else {
                if (selectedItem.daysLogin < selectedItem.totalDdays) {
                    String target = getString(R.string.withdraw_login_target, String.valueOf(selectedItem.totalDdays));
                    warn_info_1_text.setText(getClickableSpan(target, String.valueOf(selectedItem.totalDdays)));

                    String current = getString(R.string.withdraw_login_current, String.valueOf(selectedItem.daysLogin));
                    warn_info_2_text.setText(getClickableSpan(current, String.valueOf(selectedItem.daysLogin)));
                } else {
                    String target = getString(R.string.withdraw_level_target, String.valueOf(selectedItem.totalLevel));
                    String current = getString(R.string.withdraw_level_current, String.valueOf(DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0)));
                    warn_info_1_text.setText(getClickableSpan(target, String.valueOf(selectedItem.totalLevel)));
                    warn_info_2_text.setText(getClickableSpan(current, String.valueOf(DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0))));
                }
            }
        }
    }

    /**
     * Colors the last occurrence of target inside info, so if the number appears twice, the later
     * copy is highlighted. If target is missing, lastIndexOf returns -1, setSpan throws, the
     * exception is caught, and plain unstyled text is returned.
     */
    private SpannableString getClickableSpan(String info, String target) {
        try {
            SpannableString spanString = new SpannableString(info);
            int startIndex = info.lastIndexOf(target);
            spanString.setSpan(new Clickable(), startIndex, startIndex + target.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableString(info);
    }

    /**
     * Used only for styling: onClick is empty, and updateDrawState sets a fixed text color and
     * removes the underline that ClickableSpan draws by default.
     */
    static class Clickable extends ClickableSpan {

        public Clickable() {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#E41E0B"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks the SDK to refresh the account each time the page pauses.
        XSBusiSdk.refreshAccount();
    }

    /**
     * Declared as a non-static inner class so that binding can call amountItemChecked, getActivity
     * and getResources of the fragment.
     */
    public class AmountAdapter extends RecyclerView.Adapter<AmountAdapter.ViewHolder>{

        private List<WithdrawItemV3> amounts;

        public AmountAdapter(List<WithdrawItemV3> amounts) {
            this.amounts = amounts;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ppl_item_withdraw_amount_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            WithdrawItemV3 item = amounts.get(position);
            TextView amount_tv = holder.amount_tv;
            // Unlike the balance label, there is no space between the unit and the amount here.
            amount_tv.setText(getActivity().getString(R.string.amount_unit) + Utils.formatNumber(item.balance));
            holder.item_bg_fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ButtonAudioManager.getInstance().play();
                    // The position is captured at bind time. amountItemChecked calls
                    // notifyDataSetChanged, which rebinds every cell, so the stored positions stay
                    // current.
                    amountItemChecked(position);
                }
            });

            // Explicit styling for both the selected and unselected cases, so a recycled cell does
            // not keep the look of the item it showed before.
            if(item.isSelected) {
                holder.item_bg_fl.setBackgroundResource(R.drawable.withdraw_item_select_bg);
                holder.check_iv.setVisibility(View.VISIBLE);
                amount_tv.setTextColor(getResources().getColor(R.color.amount_text_select));
            } else {
                holder.item_bg_fl.setBackgroundResource(R.drawable.withdraw_item_normal_bg);
                holder.check_iv.setVisibility(View.GONE);
                amount_tv.setTextColor(getResources().getColor(R.color.amount_text_nomal));
            }

            // A type 1 option with no remaining quota is drawn grey over the normal styling, but
            // keeps its check mark while selected.
            if (item.type == 1 && item.residue <= 0) {
                holder.item_bg_fl.setBackgroundResource(R.drawable.withdraw_item_grey_bg);
                holder.check_iv.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                amount_tv.setTextColor(getResources().getColor(R.color.amount_text_grey));
            }
        }

        @Override
        public int getItemCount() {
            return amounts.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView amount_tv;
            FrameLayout item_bg_fl;
            ImageView check_iv;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                amount_tv = itemView.findViewById(R.id.amount_tv);
                item_bg_fl = itemView.findViewById(R.id.item_bg_fl);
                check_iv = itemView.findViewById(R.id.check_iv);
            }
        }
    }

    /**
     * 显示加载动画*/
    public void showLoading() {
        // Acts only while the overlay is GONE, so repeated calls do not restart the animation.
        // Unlike hideLoading, it calls getActivity without a null check, so it must run while the
        // fragment is attached.
        if (loadingView.getVisibility() == View.GONE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.VISIBLE);
                    iav.smoothToShow();
                }
            });
        }
    }

    /**
     * 隐藏加载动画*/
    public void hideLoading() {
        // Visibility is read on the calling thread before posting. A call while the overlay is
        // already hidden, or after the fragment has detached, does nothing.
        if (loadingView.getVisibility() == View.VISIBLE && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iav.smoothToHide();
                    // The 100 ms delay lets smoothToHide animate before the overlay is removed.
                    // The check skips that step once the page is detached or the activity is closing.
                    iav.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null && !getActivity().isFinishing()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }, 100);

                }
            });
        }
    }
}
