/*
 * The start command (README): does what Android does on a launch, here under Robolectric, against
 * the stand-in servers. It asserts nothing and is no test: surefire's default includes do not match
 * its name, so only `mvn test -Dtest=LaunchApp` runs it. It prints what the screen shows and writes
 * a picture of the window to target/launch.png. The tests start the app through prepare and launch.
 */
package standin;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvevex.simple.MusicService;
import com.torvevex.simple.activity.MainActivity;
import com.torvevex.simple.util.ApiConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /**
     * Starts the stand-in servers and points the app at them, starts MusicService and hands its
     * binder to bindService, as Android would. Background tasks run as soon as they are started,
     * and their results reach the main thread when its looper idles.
     */
    public static MusicService prepare() {
        StandInServer server = StandInServer.start();
        ApiConstants.promoteUrl = server.baseUrl() + "promote/";
        ApiConstants.musicApiUrl = server.baseUrl() + "api/";
        com.quabetia.promotion.MainActivity.promoteBaseUrl = ApiConstants.promoteUrl;
        // Android runs doInBackground on a pool thread, but this executor runs it at once on the
        // thread that starts the task, so only onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records startService calls, where Android would create and start the
        // service itself, so the recorded intent is replayed here by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(intent));
        return service;
    }

    /** Launches the main activity and runs the main looper until its start-up work is applied. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void launchApp() throws Exception {
        prepare();
        MainActivity activity = launch().get();
        View window = activity.getWindow().getDecorView();
        System.out.println("=== The screen ===");
        print(window);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        window.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== Dialog ===");
            View dialogView = dialog.getWindow().getDecorView();
            print(dialogView);
            canvas.translate((window.getWidth() - dialogView.getWidth()) / 2f, (window.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/launch.png");
    }

    /** Prints the text of every view on screen, list rows included, in layout order. */
    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
