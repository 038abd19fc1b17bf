package com.veldania;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's singletons outlive a test in Robolectric's sandbox, so each test
 * starts from none, and waiting for the stand-in servers keeps the main looper running.
 */
public final class TestSupport {
    /**
     * Each row holds a class name, then the static fields to clear; a renamed field makes reset
     * fail with NoSuchFieldException.
     */
    private static final String[][] SINGLETONS = {
            {"com.soldelor.android.SoldeLorSDK", "Instance", "applicationContext", "applicationHandler"},
            {"com.soldelor.android.CallBackCenter", "Instance"},
            {"com.soldelor.sdk.db.ChatDbHelper", "instance"},
            {"com.soldelor.sdk.mediaqueue.Initiator", "initiator"},
            {"com.soldelor.sdk.pojo.MessageQueue", "Instance"},
            {"com.soldelor.sdk.pojo.MediaQueue", "Instance"},
            {"com.veldania.utils.ChatConfigUtil", "chatConfigUtil"},
            {"com.veldania.utils.TokenUtil", "tokenUtil"},
            {"com.veldania.utils.SellerPref", "sellerPref"},
            {"com.veldania.utils.VolleySingleton", "volleySingleton"},
            {"com.veldania.utils.ImageUtil", "imageUtil"},
            {"com.veldania.analytics.GAanalytics", "gaAanalytics"},
    };

    private TestSupport() {
    }

    /** Drops the chat socket of an earlier test and forgets every singleton. */
    public static void reset() throws Exception {
        Class<?> sdk = Class.forName("com.soldelor.android.SoldeLorSDK");
        // The old SDK's socket is broken before its field is cleared; once cleared, nothing could
        // reach that socket to close it.
        Object old = field(sdk, "Instance").get(null);
        if (old != null) {
            sdk.getMethod("breakConnection").invoke(old);
        }
        for (String[] singleton : SINGLETONS) {
            Class<?> type = Class.forName(singleton[0]);
            for (int i = 1; i < singleton.length; i++) {
                field(type, singleton[i]).set(null, null);
            }
        }
        // A fresh Initiator is created right after clearing, so one exists before the test starts.
        Method initiator = Class.forName("com.soldelor.sdk.mediaqueue.Initiator").getMethod("getInstance");
        initiator.invoke(null);
    }

    /** Runs the main looper until condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idle first, so results that background work posted to the main thread are applied
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is always checked once more before timing out; the limit is 20000 ms.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A name no other test has used on the shared stand-in servers. */
    public static String unique(String prefix) {
        // nanoTime keeps names apart between calls and between runs against the same servers.
        return prefix + System.nanoTime();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared in that class itself, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
