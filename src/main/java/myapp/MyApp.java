/*
 * Application object that stores itself in a static field on creation and sets up the image loader
 * with default settings. It keeps shared state: the activity list handed out by getActivity, the
 * main activity reference, and the money sign and name. getWebConfig reads the backend base
 * address from the webconfig preferences, falling back to a local address. ImgUrl builds image
 * addresses from that base through the static instance, so ImgUrl depends on onCreate having run.
 */
package myapp;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talvono.sj.MainActivity;

import java.util.ArrayList;

public class MyApp extends Application {
    public static String Codeversion = "1";
    public static String RequestVersion = "android_sj_1.0";
    private static MyApp instance;
    private static MainActivity mainActivity;
    private final ArrayList<Activity> activities = new ArrayList<Activity>();
    public String moneysign = "¥";
    public String moneyname = "元";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    // Backend address; tests and the start command write webconfig/url.
    public String getWebConfig() {
        return getSharedPreferences("webconfig", MODE_PRIVATE).getString("url", "http://127.0.0.1:8880");
    }

    public ArrayList<Activity> getActivity() {
        return activities;
    }

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public String getAppname() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public String getMoneysign() {
        return moneysign;
    }

    // An absolute http(s) URL stays; a relative name is joined to the backend address.
    public static String ImgUrl(String name) {
        if (name == null || name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        // Example: photo.jpg and /photo.jpg both become the base address plus /photo.jpg.
        return instance.getWebConfig() + (name.startsWith("/") ? "" : "/") + name;
    }
}
