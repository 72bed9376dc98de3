/*
 * HOST RUNNER: does the part of Android's host for a run of the app under Robolectric. It starts
 * the web service stand-in, points the app's server setting at it, starts the manifest's launcher
 * activity in InkworksApplication, then saves the first screen as target/app-start.png and prints
 * the texts it shows. Run it with: mvn -B test -Dtest=AppHost
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnenex.inkworks.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class AppHost {

    @Test
    public void run() throws Exception {
        WebServiceStandIn standIn = new WebServiceStandIn(new File("stubs/webservice/data"), new File("target/standin-uploads"));
        BuildConfig.SERVER.setApi(standIn.start());
        System.out.println("Web service stand-in at " + BuildConfig.SERVER.getApi());

        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        // Only the tasks already due on the main looper run here, and only once, because
        // Robolectric's clock is not moved on. Delayed posts have not run when the window is drawn
        // below, whereas a device's main looper keeps running them.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(app.getClass().getSimpleName() + " started " + activity.getClass().getSimpleName()
                + "; its window is in " + png.getPath() + "; it shows:");
        printTexts(window);
        standIn.stop();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
