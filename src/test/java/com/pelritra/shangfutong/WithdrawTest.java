package com.pelritra.shangfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.util.BankIconResolver;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.ui.activity.MainActivity;
import com.pelritra.shangfutong.ui.activity.WalletWithdrawalsDoingActivity;
import com.pelritra.shangfutong.ui.activity.WithdrawalsResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 29 and 30: withdraw from the wallet tab, the amount checks, and the server rules behind them. */
public class WithdrawTest extends WalletTestSupport {

    /** Opens the withdraw screen from the wallet tab's button and returns the intent it was started with. */
    private static Intent openWithdraw(MainActivity main) {
        selectTab(main, 1);
        main.findViewById(R.id.wallet_pos).performClick();
        Intent[] next = new Intent[1];
        waitUntil("withdraw started", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(WalletWithdrawalsDoingActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void loaded(Activity withdraw) {
        waitUntil("balance, card and limits", () -> !text(withdraw.getWindow().getDecorView(), R.id.xian_tv).isEmpty()
                && !text(withdraw.getWindow().getDecorView(), R.id.can_use_a).isEmpty()
                && !text(withdraw.getWindow().getDecorView(), R.id.card_name).isEmpty());
    }

    @Test
    public void withdrawFromTheWalletTabLowersTheBalanceAndShowsTheResult() {
        MainActivity main = login();
        WalletWithdrawalsDoingActivity withdraw = Robolectric.buildActivity(WalletWithdrawalsDoingActivity.class, openWithdraw(main)).setup().get();
        loaded(withdraw);
        View root = withdraw.getWindow().getDecorView();
        assertEquals("可提现金额：5000.00元", text(root, R.id.can_use_a));
        assertEquals("本次提现不得少于10.00元，最多可提现20000.00元", text(root, R.id.xian_tv));
        assertEquals("中国工商银行(3334)", text(root, R.id.card_name));
        assertEquals(BankIconResolver.getBankIconRes("中国工商银行"),
                shadowOf(((ImageView) withdraw.findViewById(R.id.card_image)).getDrawable()).getCreatedFromResId());

        type(withdraw, R.id.manoy, "100.456");
        assertEquals("100.45", text(root, R.id.manoy));
        assertTrue(withdraw.findViewById(R.id.ok_tixian).isEnabled());
        withdraw.findViewById(R.id.ok_tixian).performClick();

        WithdrawalsResultActivity result = next(withdraw, WithdrawalsResultActivity.class);
        assertFalse(result.getIntent().getBooleanExtra("timeout", true));
        assertEquals("4899.55", server.state().balance(USER));
        assertEquals("100.45", server.state().withdrawals(USER).get(0).get("flowAmount"));
        assertTrue(server.calls().contains("/v3/getZdtToken 00"));

        result.findViewById(R.id.ok_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertTrue(result.isFinishing());
    }

    @Test
    public void aWithdrawalTheServerDoesNotAnswerInTimeOpensTheResultAsTimedOut() throws InterruptedException {
        MainActivity main = login();
        WalletWithdrawalsDoingActivity withdraw = Robolectric.buildActivity(WalletWithdrawalsDoingActivity.class, openWithdraw(main)).setup().get();
        loaded(withdraw);
        server.stall("/v3/agent/withdrawDeposit", 60_000);
        type(withdraw, R.id.manoy, "100");
        withdraw.findViewById(R.id.ok_tixian).performClick();

        // past the app's read timeout (30 s), so a longer wait than waitUntil's
        long end = System.currentTimeMillis() + 40_000;
        while (!(shadowOf(withdraw).peekNextStartedActivity() != null && withdraw.isFinishing())
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        assertTrue("withdraw screen finishing; server calls: " + server.calls(), withdraw.isFinishing());
        Intent started = shadowOf(withdraw).getNextStartedActivity();
        assertEquals(WithdrawalsResultActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("timeout", false));

        WithdrawalsResultActivity result = Robolectric.buildActivity(WithdrawalsResultActivity.class, started).setup().get();
        assertEquals("\u63d0\u4ea4\u94f6\u884c\u5904\u7406", text(result.getWindow().getDecorView(), R.id.tishi));
    }

    @Test
    public void amountChecksShowTheirMessagesAndSendNothing() {
        server.state().agent(USER).walletBal = "30000.00";
        MainActivity main = login();
        ActivityController<WalletWithdrawalsDoingActivity> controller =
                Robolectric.buildActivity(WalletWithdrawalsDoingActivity.class, openWithdraw(main)).create();
        WalletWithdrawalsDoingActivity withdraw = controller.get();
        // tapped before the limits have come back
        type(withdraw, R.id.manoy, "20");
        withdraw.findViewById(R.id.ok_tixian).performClick();
        waitForToast("提现额度错误，请刷新提现界面！");

        controller.start().postCreate(null).resume().visible();
        loaded(withdraw);
        String[][] cases = {
                {"40000", "提现金额大于可提现金额"},
                {"25000", "提现金额大于最大提现额"},
                {"5", "提现金额小于最小提现额"},
        };
        for (String[] c : cases) {
            type(withdraw, R.id.manoy, c[0]);
            assertTrue(withdraw.findViewById(R.id.ok_tixian).isEnabled());
            withdraw.findViewById(R.id.ok_tixian).performClick();
            waitForToast(c[1]);
        }
        type(withdraw, R.id.manoy, "0.");
        assertFalse(withdraw.findViewById(R.id.ok_tixian).isEnabled());
        assertFalse(server.calls().toString(), server.calls().toString().contains("/v3/getZdtToken"));
        assertEquals("30000.00", server.state().balance(USER));
    }

    @Test
    public void serverRefusesWithdrawalsOutsideBalanceLimitsAndWithoutAFreshWithdrawToken() {
        MainActivity main = login();
        String[][] refused = {
                {"6000", "5000.00", "提现金额大于可提现金额"},
                {"25000", "30000.00", "提现金额不能大于20000.00元"},
                {"5", "30000.00", "提现金额不能小于10.00元"},
                {"10.005", "30000.00", "提现金额格式不正确"},
        };
        for (String[] r : refused) {
            server.state().agent(USER).walletBal = r[1];
            assertEquals(r[0], r[2], withdraw(main, token(main, "12"), r[0]).getMessage());
        }
        assertEquals("02000001", answer(s -> NetWorks.GetAgentToken(params("tokenType", "99"), main, s)).getCode());
        assertEquals("04000001", withdraw(main, token(main, "16"), "20").getCode());
        String token = token(main, "12");
        assertEquals("00", withdraw(main, token, "20").getCode());
        assertEquals("04000001", withdraw(main, token, "20").getCode());
        assertEquals("29980.00", server.state().balance(USER));
    }

    private static String token(MainActivity main, String type) {
        CommonData answer = answer(s -> NetWorks.GetAgentToken(params("tokenType", type), main, s));
        assertEquals("00", answer.getCode());
        return JsonParser.parseString(answer.getData()).getAsJsonObject().get("token").getAsString();
    }

    private static CommonData withdraw(MainActivity main, String token, String amount) {
        return answer(s -> NetWorks.WithdrawDeposit(params("token", token, "amount", amount), main, s));
    }
}
