package com.ralrarix.cus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melvetix.util.AppUtil;
import com.ralrarix.cus.activity.MainActivity;
import com.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, with Robolectric as the host: the back-end replacement (unless one
 * already listens on the URL config's port), a location fix (system properties lat, lng, place), the
 * location permission granted, then the manifest's launcher activity. Prints the texts on screen and
 * saves a screenshot (system property screenshot, default target/app-start.png).
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer.startUnlessRunning("AppStart");
        shadowOf(AppTestBase.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestBase.setLocation(Double.parseDouble(System.getProperty("lat", "" + AppTestBase.LAT)),
                Double.parseDouble(System.getProperty("lng", "" + AppTestBase.LNG)),
                System.getProperty("place", AppTestBase.PLACE));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppTestBase.app().getPackageName());
        ResolveInfo info = AppTestBase.app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<?> splashClass = Class.forName(info.activityInfo.name);
        android.app.Activity splash = Robolectric.buildActivity(splashClass.asSubclass(android.app.Activity.class),
                launcher).setup().get();
        AppTestBase.advance(4000);
        MainActivity main = AppTestBase.follow(splash, MainActivity.class);
        AppTestBase.waitFor("the nearest store's home page", () -> !AppUtil.getParam("customer_u_near_store_id", "").isEmpty()
                && AppTestBase.texts(main.findViewById(R.id.tab1)).size() > 3);

        View screen = main.getWindow().getDecorView();
        System.out.println("[AppStart] on screen: " + AppTestBase.texts(main.findViewById(R.id.tab1)));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/app-start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[AppStart] screenshot: " + png.getAbsolutePath());
    }
}
