package com.pelritra.shangfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonParser;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.util.AppConfig;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.ui.activity.MainActivity;
import com.pelritra.shangfutong.ui.activity.StartActivity;

import org.junit.Test;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import rx.Subscriber;

/** The server rules the start and login jobs rest on: signs, session expiry, single-use tokens. */
public class ServerRulesTest extends AppTestBase {

    @Test
    public void anExpiredSessionSendsTheAppBackToTheLogin() {
        MainActivity main = login();
        waitUntil("balance", () -> server.calls().contains("/v3/wallet/getAccountWalletBal 00"));

        // the app stays in the background past the session idle time, then comes back to the home tab
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        server.advanceClock(31 * 60_000L); // the seed's session idle time is 30 minutes
        instrumentation.callActivityOnResume(main);

        waitForToast("登录已失效，请重新登录");
        assertTrue(server.calls().toString(), server.calls().contains("/v3/wallet/getAccountWalletBal 03000002"));
        assertTrue(main.isFinishing());
        StartActivity start = next(main, StartActivity.class);
        waitUntil("login form", () -> start.findViewById(R.id.btn_login) != null);
    }

    @Test
    public void aRequestSignedWithAnotherKeyIsRefused() throws Exception {
        login();
        assertEquals("00", answer(s -> NetWorks.GetAccountWalletBal(null, app, s)).getCode());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        AppConfig.token = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        CommonData refused = answer(s -> NetWorks.GetAccountWalletBal(null, app, s));
        assertEquals("01000001", refused.getCode());
        assertEquals("签名校验失败", refused.getMessage());
    }

    @Test
    public void tokensAreSingleUseAndTyped() {
        login();
        int records = server.state().withdrawals(USER).size();
        String token = token("12");
        assertEquals("00", withdraw(token).getCode());
        CommonData again = withdraw(token);
        assertEquals("04000001", again.getCode());
        assertEquals("令牌无效，请重新提交", again.getMessage());
        assertEquals("04000001", withdraw(token("16")).getCode());
        assertEquals(records + 1, server.state().withdrawals(USER).size());
    }

    private String token(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("tokenType", type);
        CommonData reply = answer(s -> NetWorks.GetAgentToken(params, app, s));
        assertEquals(reply.getMessage(), "00", reply.getCode());
        return JsonParser.parseString(reply.getData()).getAsJsonObject().get("token").getAsString();
    }

    private CommonData withdraw(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("amount", "100.00");
        return answer(s -> NetWorks.WithdrawDeposit(params, app, s));
    }

    /** Makes the call through NetWorks and waits for its answer on the main looper. */
    private static CommonData answer(Consumer<Subscriber<CommonData>> call) {
        Object[] out = new Object[1];
        call.accept(new Subscriber<CommonData>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                out[0] = e;
            }

            @Override
            public void onNext(CommonData data) {
                out[0] = data;
            }
        });
        waitUntil("answer", () -> out[0] != null);
        if (out[0] instanceof Throwable) {
            throw new AssertionError((Throwable) out[0]);
        }
        return (CommonData) out[0];
    }
}
