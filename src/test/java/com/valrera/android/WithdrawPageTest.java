/*
 * Drives MainActivity under Robolectric through the withdraw page: switching between the two
 * bottom-bar pages, the amount grid and its info lines, the claim button's refusals, the input
 * dialog's checks, and a withdraw whose answer comes back after its page is removed. Each test
 * launches the activity and seeds state through the test server (balance, item count, a forced
 * failure) or DataCenter. It then taps views and checks texts, toasts and the latest dialog.
 * openWithdraw must run before item or assertSelected, because rows exist only once the adapter is
 * set and laid out. Server calls finish asynchronously, so their effects are awaited with waitFor
 * rather than read right after a tap.
 */
package com.valrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.MainActivity;
import com.valrera.android.quit.WithDrawFragment;
import com.valrera.android.quit.view.WithdrawInputDialog;
import com.valrera.android.quit.view.WithdrawSuccessDialog;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WithdrawPageTest extends AppTest {
    /** The withdraw_fl tap and the bottom icons switch the pages; the withdraw page reloads what a claim changed. */
    @Test
    public void bottomBarSwitchesPages() {
        MainActivity a = launch(true);
        // A right answer must leave isExpired set, and the wait below expects opening the withdraw
        // page to clear it.
        SoundAdsTest.answerRight(a);
        assertTrue(WithdrawServiceV5.isExpired);
        tap(a.findViewById(R.id.withdraw_fl));
        assertPage(a, 1, R.id.withdraw_iv, R.id.task_iv);
        // The expected text is "Rp " plus the server balance rounded to a whole number and passed
        // through Utils.formatNumber, so a balance of 925.4 is expected as the formatted 925.
        assertEquals("Rp " + Utils.formatNumber(String.valueOf(Math.round(server.getBalance(XSBusi.getDeviceId())))), text(a, R.id.cashValue));
        assertEquals("Lv:1", text(a, R.id.level_tv));
        // The reload that clears the flag finishes asynchronously, hence a wait instead of an
        // assert.
        waitFor(() -> !WithdrawServiceV5.isExpired);
        // Switching back and forth checks both directions of the toggle, not only the first
        // opening through withdraw_fl.
        tap(a.findViewById(R.id.task_iv));
        assertPage(a, 0, R.id.task_iv, R.id.withdraw_iv);
        tap(a.findViewById(R.id.withdraw_iv));
        assertPage(a, 1, R.id.withdraw_iv, R.id.task_iv);
    }

    /** In a restored process: the fragment manager's two pages are the ones switched, none beside them. */
    @Test
    public void restoredActivitySwitchesItsRestoredPages() {
        launch(true);
        Bundle state = new Bundle();
        // One activity saves its state into the bundle and a second is created from it, so its
        // fragments come back from the saved state.
        Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(state);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // The activity's own list must hold the very fragments the manager restored, so the tap
        // below hides and shows those, with no fresh copies beside them.
        assertEquals(a.fragments, a.getSupportFragmentManager().getFragments());
        tap(a.findViewById(R.id.withdraw_iv));
        assertPage(a, 1, R.id.withdraw_iv, R.id.task_iv);
    }

    /** The server's amounts in three columns, the first selected with its info; a tap selects another. */
    @Test
    public void withdrawPageListsTheServersAmounts() {
        MainActivity a = launch(true);
        RecyclerView grid = openWithdraw(a);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Expected in adapter order, with grouping commas and no space after Rp, unlike the
        // balance line.
        String[] amounts = {"Rp75", "Rp750", "Rp750,000", "Rp1,500,000", "Rp3,000,000", "Rp7,500,000"};
        assertEquals(amounts.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < amounts.length; i++) {
            assertEquals(amounts[i], ((TextView) item(grid, i).findViewById(R.id.amount_tv)).getText().toString());
        }
        // Position 0 is selected on load without a tap, and the info lines describe it: a
        // right-answer requirement, with the count at 0 on a fresh launch.
        assertSelected(grid, 0);
        assertInfo(a, "Syarat penarikan Rp75", "Jawab benar 5 pertanyaan", "Jawaban benar saat ini: 0");
        // Tapping row 2 moves the single check mark and switches the info to a balance
        // requirement; a fresh device shows Rp0.
        tap(item(grid, 2).findViewById(R.id.item_bg_fl));
        assertSelected(grid, 2);
        assertInfo(a, "Syarat penarikan Rp750,000", "Saldo perlu mencapai Rp750,000", "Saldo saat ini: Rp0");
    }

    /** A config that lists no amounts: nothing is selected, and a claim asks for an amount. */
    @Test
    public void emptyConfigSelectsNothing() {
        // Set before launch, so the config the app loads lists no items.
        server.setItemCount(0);
        MainActivity a = launch(true);
        RecyclerView grid = openWithdraw(a);
        assertEquals(0, grid.getAdapter().getItemCount());
        // With no rows there is no default selection, so claim refuses with a toast instead of
        // opening a dialog.
        tap(a.findViewById(R.id.claim_tv));
        assertEquals("Pilih jumlah penarikan", getTextOfLatestToast());
    }

    /** A withdraw, a config and the loader's last step that reach a page taken off the screen are dropped. */
    @Test
    public void answersForARemovedPageAreDropped() throws Exception {
        // The application is fetched before XSBusi.getDeviceId() keys the seeded balance, the
        // order each test here that seeds a balance uses.
        RuntimeEnvironment.getApplication();
        server.setBalance(XSBusi.getDeviceId(), 1000);
        // Five right answers meet the default row 0's requirement, so the claim below opens the
        // input dialog.
        DataCenter.putInt("totalRight", 5);
        MainActivity a = launch(true);
        openWithdraw(a);
        tap(a.findViewById(R.id.claim_tv));
        // fill also taps confirm, which brings up the confirm panel tapped below.
        fill(ShadowDialog.getLatestDialog(), "Budi", "08123456789");
        // Requests are held until the latch is counted down, so the withdraw sent by the next tap
        // is still in flight while the page goes away.
        CountDownLatch held = holdRequests();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.infoconfirm_fl));
        WithdrawServiceV5.isExpired = true; // as the withdraw leaves it
        a.findViewById(R.id.withdraw_iv).performClick();
        WithDrawFragment page = (WithDrawFragment) a.fragments.get(1);
        // The loading view is hidden first, and commitNow detaches the page at once, so every held
        // answer arrives at a page that is no longer attached.
        page.hideLoading();
        a.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        idle(200);
        // Releasing the requests lets the withdraw and the reload finish; the test passes only if
        // the server still takes 1000 - 75 = 925 and isExpired clears.
        held.countDown();
        waitFor(() -> server.getBalance(XSBusi.getDeviceId()) == 925 && !WithdrawServiceV5.isExpired);
    }

    /** The claim's refusals, the input dialog's checks, then the server's withdraw and its error. */
    @Test
    public void claimWithdrawsThroughTheInputDialog() {
        RuntimeEnvironment.getApplication();
        server.setBalance(XSBusi.getDeviceId(), 1000);
        MainActivity a = launch(true);
        RecyclerView grid = openWithdraw(a);
        View claim = a.findViewById(R.id.claim_tv);
        // Row 2 is Rp750,000 against a balance of 1000, so this claim is refused for the balance.
        tap(item(grid, 2).findViewById(R.id.item_bg_fl));
        tap(claim);
        assertEquals("Saldo belum cukup. Tonton video untuk mendapatkan lebih banyak", getTextOfLatestToast());
        // Row 0 (Rp75) is within the balance, but no right answers are recorded yet, so the
        // right-answer refusal comes next.
        tap(item(grid, 0).findViewById(R.id.item_bg_fl));
        tap(claim);
        assertEquals("Jawab benar 5 pertanyaan dulu", getTextOfLatestToast());
        DataCenter.putInt("totalRight", 5); // as five right answers leave it
        tap(claim);
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof WithdrawInputDialog);
        // With both fields empty, the name is the field reported.
        tap(input.findViewById(R.id.confirm_fl));
        assertEquals("Please enter your name", getTextOfLatestToast());
        // The dialog itself rejects the 18-digit account; the 11-digit one below is accepted and
        // shows the confirm panel.
        fill(input, "Budi", "081234567890123456");
        assertEquals("Incorrect account number", getTextOfLatestToast());
        fill(input, "Budi", "08123456789");
        assertEquals(View.VISIBLE, input.findViewById(R.id.infoConfirm_rl).getVisibility());
        tap(input.findViewById(R.id.infoconfirm_fl));
        // The success dialog marks the finished withdraw: 1000 - 75 = 925, and the page's cash
        // text follows the new balance.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WithdrawSuccessDialog);
        assertEquals(925, server.getBalance(XSBusi.getDeviceId()), 0);
        assertEquals("Rp 925", text(a, R.id.cashValue));
        // Row 0 was taken once already, so a second claim gets the quota toast without reaching
        // the dialog.
        tap(claim);
        assertEquals("Kuota penarikan habis", getTextOfLatestToast());
        tap(item(grid, 1).findViewById(R.id.item_bg_fl));
        tap(claim);
        input = ShadowDialog.getLatestDialog();
        fill(input, "Budi", "08123456789");
        // The server refuses the Rp750 withdraw with its balance code; the app shows its network
        // toast, and the cash text keeps 925.
        server.failNext("overs/withdraw", "100002", "Balance not enough");
        tap(input.findViewById(R.id.infoconfirm_fl));
        waitFor(() -> "Jaringan bermasalah, coba lagi".equals(getTextOfLatestToast()));
        assertEquals("Rp 925", text(a, R.id.cashValue));
    }

    /** The refusal of an amount whose login days are not reached, whatever the balance. */
    @Test
    public void claimRefusesBeforeTheLoginDays() {
        RuntimeEnvironment.getApplication();
        // 10,000,000 is above every listed amount up to Rp7,500,000, so only the login-day rule
        // can refuse row 2.
        server.setBalance(XSBusi.getDeviceId(), 10_000_000);
        MainActivity a = launch(true);
        RecyclerView grid = openWithdraw(a);
        tap(item(grid, 2).findViewById(R.id.item_bg_fl));
        tap(a.findViewById(R.id.claim_tv));
        assertEquals("Hari login belum cukup", getTextOfLatestToast());
    }

    /**
     * Returns the amount grid once the config has set its adapter; the extra 200 ms of idling lets
     * the rows be laid out, so item can find their view holders.
     */
    private static RecyclerView openWithdraw(MainActivity a) {
        tap(a.findViewById(R.id.withdraw_iv));
        RecyclerView grid = a.findViewById(R.id.amount_rv);
        waitFor(() -> grid.getAdapter() != null);
        idle(200);
        return grid;
    }

    /**
     * Types both fields and taps confirm_fl, so each call is also a confirm attempt whose toast or
     * panel the caller checks.
     */
    private static void fill(Dialog input, String name, String account) {
        ((EditText) input.findViewById(R.id.withdrawConfirm_name_et)).setText(name);
        ((EditText) input.findViewById(R.id.withdrawConfirm_account_et)).setText(account);
        tap(input.findViewById(R.id.confirm_fl));
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, which fails here
     * with the row number.
     */
    private static View item(RecyclerView grid, int i) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
        assertNotNull("no row " + i, holder);
        return holder.itemView;
    }

    /**
     * Only the selected row may show check_iv, and every other row must be GONE, so INVISIBLE
     * fails too.
     */
    private static void assertSelected(RecyclerView grid, int selected) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            assertEquals(i == selected ? View.VISIBLE : View.GONE, item(grid, i).findViewById(R.id.check_iv).getVisibility());
        }
    }

    /**
     * Needs at least three lines, and only the first three are compared, in order, against the
     * title and the two info texts.
     */
    private static void assertInfo(MainActivity a, String... lines) {
        int[] ids = {R.id.warn_title_text, R.id.warn_info_1_text, R.id.warn_info_2_text};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(lines[i], text(a, ids[i]));
        }
    }

    /**
     * fragments holds two pages, so 1 - shown is the other one; the shown page's icon must be 70
     * dp wide and the other icon 63 dp.
     */
    private static void assertPage(MainActivity a, int shown, int grown, int shrunk) {
        assertFalse(a.fragments.get(shown).isHidden());
        assertTrue(a.fragments.get(1 - shown).isHidden());
        assertEquals(Utils.dip2px(a, 70), a.findViewById(grown).getLayoutParams().width);
        assertEquals(Utils.dip2px(a, 63), a.findViewById(shrunk).getLayoutParams().width);
    }

    /**
     * Package-visible for other tests; the id must name a TextView, or the cast throws.
     */
    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
