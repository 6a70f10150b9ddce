package com.branelix.staff.teacherapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the tests: the stand-in server, the signed-in teacher, and waiting for background work. */
public final class TestSupport {
    /** The school code and staff ids of stubs/school-data.json. */
    public static final String SCHOOL = "GVS001";
    public static final String STAFF = "501";

    private TestSupport() {
    }

    /** Waits until the stand-in school server (started by Maven in its own JVM) answers on port 443. */
    public static void waitForServer() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", 443), 200);
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in school server did not start");
    }

    /** The app's database, with WelcomeActivity's tables. */
    public static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
    }

    /** Signs the test teacher in through LoginActivity's own server call and stores what it stores. */
    public static void signIn() throws Exception {
        waitForServer();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtSchoolCode)).setText(SCHOOL);
        ((EditText) login.findViewById(R.id.edtStaffId)).setText(STAFF);
        login.findViewById(R.id.btnLogin).performClick();
        await(() -> count("SELECT * FROM Registration_Details_New") > 0);
    }

    /** Makes the stand-in answer the next {@code times} calls of {@code method} with an HTTP 500 (not an app call). */
    public static void failNext(String method, int times) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.schoolportal.example/StaffMobile/FailNext").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("method=" + method + "&times=" + times).getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) throw new IllegalStateException("FailNext refused");
    }

    public static int count(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    /** Runs the main looper until the condition holds (AsyncTasks and Retrofit calls run on real threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for the app");
        }
    }
}
