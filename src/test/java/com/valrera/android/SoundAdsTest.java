/*
 * Checks the app's sounds and ads in a running MainActivity. Sound tests record each MediaPlayer
 * as ShadowMediaPlayer creates it, and pick players by raw resource id or by index among the
 * question audio's players. Ad tests wait until each mediation slot has an eCPM above 0, then call
 * XSAdSdk.showAd with a callback that writes its events into a StringBuilder. answer, answerRight
 * and rawClip are shared with other tests: answer finds the shown question in the country's
 * content asset and taps the right or wrong choice, and answerRight also waits until the account
 * amount rises.
 */
package com.valrera.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.sdk.AppLovinSdk;
import com.billow.sdk.BillowSdk;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.magiclab.quiz.R;
import com.valrera.android.quit.MainActivity;
import com.valrera.android.quit.manager.AnswerAudioManager;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.mediation.max.MaxAdID;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.utils.Utils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import sg.bigo.ads.BigoAdSdk;

public class SoundAdsTest extends AppTest {
    /** Background, button, right, red packet and error sounds; the question audio, held back by dialogs. */
    @Test
    public void soundsFollowTheGame() throws Exception {
        // Every player made from here on is recorded in creation order.
        List<MediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        Application app = RuntimeEnvironment.getApplication();
        // a fresh process: the question audio's three players, and no button player yet
        setStatic(AnswerAudioManager.class.getName() + "$AudioManagerHolder", "audioManager", new AnswerAudioManager());
        // A copy taken before launch adds more players, so it holds only the question audio's own,
        // and index 1 is the one the clip plays on.
        List<MediaPlayer> question = new ArrayList<>(made);
        // With the button player destroyed, the next tap creates a new one that made() can find.
        ButtonAudioManager.getInstance().destory();
        // Starting at index 9 makes question 10 the first one read, as the clip check below
        // expects.
        DataCenter.putInt("currentAnswer", 9);
        MainActivity a = launch(true);
        MediaPlayer background = made(made, R.raw.background);
        assertTrue(background.isLooping() && background.isPlaying());
        // No clip is set while the guide dialog is open, because the dialog holds the question
        // audio back.
        assertNull(shadowOf(question.get(1)).getDataSource());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.back_tv));
        assertTrue(made(made, R.raw.button).isPlaying());
        waitFor(() -> question.get(1).isPlaying());
        assertEquals("question 10's raw clip", rawClip(app, "a10010"), shadowOf(question.get(1)).getDataSource());
        answerRight(a);
        assertTrue(made(made, R.raw.right).isPlaying());
        assertTrue(made(made, R.raw.red_package).isPlaying());
        waitFor(() -> question.get(2).isPlaying());
        // Question 11 is set from a URL rather than from a raw resource.
        assertEquals("question 11 from the CDN", DataSource.toDataSource("http://video-cdn-b.example/10011.mp3"), shadowOf(question.get(2)).getDataSource());
        answer(a, false);
        assertTrue(made(made, R.raw.error).isPlaying());
        // The wrong answer stops the question audio.
        waitFor(() -> !question.get(2).isPlaying());
    }

    /** Closed mode, where no guide holds the question audio back: each new question is read. */
    @Test
    public void closedModeReadsEachQuestion() throws Exception {
        List<MediaPlayer> question = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> question.add(player));
        server.setBusiOpen(false); // before the application asks for the init config
        Application app = RuntimeEnvironment.getApplication();
        setStatic(AnswerAudioManager.class.getName() + "$AudioManagerHolder", "audioManager", new AnswerAudioManager());
        MainActivity a = launch(false);
        // In closed mode no guide opens, so question 1 plays right after launch.
        waitFor(() -> question.get(1).isPlaying());
        answer(a, true);
        waitFor(() -> !question.get(1).isPlaying());
        // Gives the game time to move on to question 2 before waiting for its clip.
        idle(600);
        waitFor(() -> question.get(2).isPlaying());
        assertEquals("question 2's raw clip", rawClip(app, "a10002"), shadowOf(question.get(2)).getDataSource());
    }

    /** Six slots preloaded; showAd plays the slot asked for, a cooldown refuses; a claim's insertion ad. */
    @Test
    public void adsPreloadPlayCoolDownAndInsert() {
        // A cooldown on the server makes the second showAd below get refused.
        server.setAdCd(30);
        RuntimeEnvironment.getApplication();
        // Marks the guide as seen, so no guide dialog covers the screen.
        DataCenter.putInt("showGuide", 1);
        // Four successes so far make the next right answer number 5, the suffix of the insertion
        // event checked below.
        DataCenter.putInt("DT_SUC_COUNT", 4);
        MainActivity a = launch(true);
        IAdVideoService[] slots = {MediationManger.getReward1Instance(), MediationManger.getReward2Instance(), MediationManger.getReward3Instance(),
                MediationManger.getFullInstance(), MediationManger.getFull2Instance(), MediationManger.getFull3Instance()};
        for (IAdVideoService slot : slots) {
            // An eCPM above 0 shows the slot has loaded.
            waitFor(() -> slot.getEcpm() > 0);
        }
        StringBuilder calls = new StringBuilder();
        // cdIgnor true lets this ad play despite the cooldown.
        AdData asked = ad("reward_video2", true);
        XSAdSdk.showAd(asked, callback(calls));
        // A full play calls onAdPlay and then onAdOver.
        waitFor(() -> calls.toString().equals("play over "));
        // showAd writes the ad unit id of the chosen source back into the AdData.
        assertEquals(MaxAdID.getKwaiRewardAdId(), asked.getAdSourceId());
        StringBuilder refused = new StringBuilder();
        // Without cdIgnor, the cooldown started by the first ad applies, and only onAdCD is
        // called, synchronously.
        XSAdSdk.showAd(ad("full_video3", false), callback(refused));
        assertEquals("cd ", refused.toString());
        answerRight(a);
        assertTrue(events().contains("INSERTION_AD_answer_insertion_1001_5"));
        // Two videos are counted: the rewarded one shown above and the insertion ad.
        assertEquals(2, AdVideoHelper.getInstance().getVideoCount());
    }

    /** A reward video closed before its end pays nothing, on each network's reward slot. */
    @Test
    public void rewardVideoClosedEarlyEarnsNothing() {
        RuntimeEnvironment.getApplication();
        DataCenter.putInt("showGuide", 1);
        launch(true);
        IAdVideoService[] slots = {MediationManger.getReward1Instance(), MediationManger.getReward2Instance(), MediationManger.getReward3Instance()};
        String[] types = {"reward_video", "reward_video2", "reward_video3"};
        // Each network's SDK closes its next ad before the end.
        AppLovinSdk.closeNextEarly = BillowSdk.closeNextEarly = BigoAdSdk.closeNextEarly = true;
        for (int i = 0; i < slots.length; i++) {
            IAdVideoService slot = slots[i];
            waitFor(() -> slot.getEcpm() > 0);
            StringBuilder calls = new StringBuilder();
            XSAdSdk.showAd(ad(types[i], true), callback(calls));
            // Waits for any callback after onAdPlay.
            waitFor(() -> calls.length() > "play ".length());
            // An early close gives onAdError after onAdPlay and no onAdOver.
            assertEquals(types[i], "play error ", calls.toString());
        }
    }

    /** The bubble for the state (first five, amount to earn, anti mode); the video, ad and reward toasts. */
    @Test
    public void bubbleAndToastsFollowTheState() {
        RuntimeEnvironment.getApplication();
        DataCenter.putInt("showGuide", 1);
        // Four right answers in total, six successes and one answer left before the next packet
        // set the first bubble text.
        DataCenter.putInt("totalRight", 4);
        DataCenter.putInt("DT_SUC_COUNT", 6);
        DataCenter.putInt("remaining_count", 1);
        MainActivity a = launch(true);
        TextView bubble = a.findViewById(R.id.bubble_tv);
        assertEquals("Jawab 1 pertanyaan dengan\nuntuk menarik Rp75", bubble.getText().toString());
        answerRight(a);
        // Both amounts are rounded and formatted as the app shows them; left is what remains up to
        // 750,000.
        String cash = Utils.formatNumber(String.valueOf(Math.round(server.getBalance(XSBusi.getDeviceId()))));
        String left = Utils.formatNumber(String.valueOf(750000 - Math.round(server.getBalance(XSBusi.getDeviceId()))));
        assertTrue(ShadowToast.showedToast("Tonton sampai selesai untuk hadiah"));
        assertEquals(2, DataCenter.getInt("showRewardVideoTimes", 0));
        assertEquals("Peroleh Rp" + left + ",\nlagi Bisa dapat Rp750,000", bubble.getText().toString());
        DataCenter.putInt("anti_mode", 1); // as a packet's antiTag stores it
        answer(a, false);
        // The wrong answer opens a dialog, and closing it brings back the screen whose bubble is
        // checked.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.back_tv));
        idle(600);
        assertEquals("Istirahat dulu,\nlanjutkan besok", bubble.getText().toString());
        // Lists the reward toasts in the order shown; the bubble changed after the wrong answer,
        // but these two toasts came from the right one.
        assertEquals(Arrays.asList("+Rp " + cash, "Dapatkan Rp " + left + " lagi, Anda bisa mendapatkan \nRp 750,000"), rewardToasts());
    }

    /** Taps the right or the wrong choice of the question on screen. */
    static void answer(MainActivity a, boolean right) {
        // The question text is read with WithdrawPageTest's text helper.
        String q = WithdrawPageTest.text(a, R.id.answer_tv);
        TextView choiceA = a.findViewById(R.id.choose_a_tv);
        TextView choiceB = a.findViewById(R.id.choose_b_tv);
        // The asset for the current country holds each question with its two choices and the right
        // one.
        try (Reader in = new InputStreamReader(a.getAssets().open("content_" + IDT.getCountry() + ".json"), UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String ca = o.get("choose_A").getAsString(), cb = o.get("choose_B").getAsString(), ta = choiceA.getText().toString();
                // An entry matches when its question text equals the screen's and choice A's text
                // is one of its choices, which tells apart entries that share a question text.
                if (o.get("que").getAsString().equals(q) && (ta.equals(ca) || ta.equals(cb))) {
                    // Taps A when A being right equals the wanted outcome, otherwise B; with two
                    // choices, one is always the right one.
                    tap(ta.equals(o.get("right").getAsString()) == right ? choiceA : choiceB);
                    return;
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Reached only when no entry in the asset matches.
        fail("question not found: " + q);
    }

    /** A right answer in open mode that brings a red packet, up to the next question. */
    static void answerRight(MainActivity a) {
        GameDataService account = ServiceManager.getService(GameDataService.class);
        double before = account.getAmount();
        answer(a, true);
        // The amount rises only once the packet has been paid, which shows the right answer
        // brought one.
        waitFor(() -> account.getAmount() > before);
        // 2600 ms lets the next question come up.
        idle(2600);
    }

    /** The data source of a raw clip, as the question audio sets it. */
    static DataSource rawClip(Application app, String name) {
        // getIdentifier returns 0 for a name with no raw resource.
        int raw = app.getResources().getIdentifier(name, "raw", app.getPackageName());
        assertTrue("no raw " + name, raw != 0);
        // Builds the same android.resource URI form the question audio sets, so the data sources
        // compare equal.
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + raw));
    }

    private static MediaPlayer made(List<MediaPlayer> made, int rawId) {
        for (MediaPlayer p : made) {
            // Only players created from a raw resource id carry a matching source id.
            if (shadowOf(p).getSourceResId() == rawId) {
                return p;
            }
        }
        throw new AssertionError("no player made for " + rawId);
    }

    private static AdData ad(String type, boolean cdIgnor) {
        AdData ad = new AdData();
        ad.setType(type);
        ad.setCdIgnor(cdIgnor);
        return ad;
    }

    /**
     * Each callback appends its word and a space, so a full play reads "play over " and a refusal
     * reads "cd ".
     */
    private static XSAdSdk.VideoRewardCallback callback(StringBuilder calls) {
        return new XSAdSdk.VideoRewardCallback() {
            public void onAdPlay() {
                calls.append("play ");
            }

            public void onAdOver() {
                calls.append("over ");
            }

            public void onAdError() {
                calls.append("error ");
            }

            public void onAdCD() {
                calls.append("cd ");
            }
        };
    }

    private static List<String> rewardToasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Only toasts with a custom view carry the rewardTip text; plain text toasts are
            // skipped.
            if (toast.getView() != null) {
                texts.add(((TextView) toast.getView().findViewById(com.valrera.android.sdk.R.id.rewardTip)).getText().toString());
            }
        }
        return texts;
    }

    private static List<String> events() {
        List<String> names = new ArrayList<>();
        // Keeps the logged events in order, by message text only.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityNative.TAG)) {
            names.add(item.msg);
        }
        return names;
    }
}
