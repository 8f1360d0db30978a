package com.pelritra.shangfutong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.ui.activity.MainActivity;
import com.pelritra.shangfutong.ui.activity.StartActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import rx.Subscriber;

/** What the wallet and settlement-card tests share: tabs, pull to refresh, picker results, direct calls. */
public abstract class WalletTestSupport extends AppTestBase {

    /** Logs in as the given agent through the login screen and returns the main screen. */
    protected MainActivity loginAs(String user, String password) {
        StartActivity start = openLogin();
        type(start, R.id.user_name, user);
        type(start, R.id.user_password, password);
        start.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        waitUntil("main screen started", () -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /**
     * Switches to the tab at index as a tap on its indicator does (TabWidget's click listener calls
     * setCurrentTab; Robolectric's TabHost shadow keeps the tab specs itself, so the TabWidget has no children to tap).
     */
    protected static void selectTab(MainActivity main, int index) {
        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(index);
        waitUntil("tab " + index, () -> tabHost.getCurrentTab() == index);
    }

    /** What the end of a pull-down gesture does: the spinner shows and the layout's OnRefreshListener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** The intent that from started for a result last (not consumed, so next() can start it). */
    protected static Intent startedForResult(Activity from) {
        waitUntil("activity started for result", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return shadowOf(from).peekNextStartedActivityForResult().intent;
    }

    /** Hands the result that picker finished with back to the activity that started it with request. */
    protected static void returnResult(Activity caller, Intent request, Activity picker) {
        waitUntil(picker.getClass().getSimpleName() + " finished", picker::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the list row at position as a user would. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Sends one request through the app's NetWorks and waits for the stand-in's answer. */
    protected static CommonData answer(Consumer<Subscriber<CommonData>> request) {
        Object[] out = new Object[1];
        request.accept(new Subscriber<CommonData>() {
            @Override
            public void onNext(CommonData data) {
                out[0] = data;
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                out[0] = e;
            }
        });
        waitUntil("answer", () -> out[0] != null);
        if (out[0] instanceof Throwable) {
            throw new AssertionError("request failed", (Throwable) out[0]);
        }
        return (CommonData) out[0];
    }

    protected static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
