// Stand-in for the MobFox SDK (com.mobfox.android.MobfoxSDK), not the SDK: the registry serves none.
// Only the members the app calls. No network: loads answer on the main thread through the SDK's listeners,
// a banner with a placeholder view (a solid green box naming the network), a native ad with plain texts
// and solid-colour bitmaps. isReady() is true once init() has run.
package com.mobfox.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class MobfoxSDK {

    private static final int COLOR = Color.rgb(0x2E, 0x7D, 0x32);

    private static boolean ready;
    private static boolean gdpr;

    private MobfoxSDK() {
    }

    public interface MFXBannerListener {
        void onBannerLoaded(MFXBanner banner);

        void onBannerLoadFailed(MFXBanner banner, String message);

        void onBannerShown(MFXBanner banner);

        void onBannerClosed(MFXBanner banner);

        void onBannerFinished(MFXBanner banner);

        void onBannerClicked(MFXBanner banner, String url);
    }

    public interface MFXNativeListener {
        void onNativeLoaded(MFXNative nativeAd);

        void onNativeLoadFailed(MFXNative nativeAd, String message);

        void onNativeImagesReady(MFXNative nativeAd);

        void onNativeClicked(MFXNative nativeAd);
    }

    public static class MFXBanner {
        private final Context context;
        private final int width;
        private final int height;
        private final MFXBannerListener listener;
        private int refreshSeconds;
        private View view;
        private boolean released;

        MFXBanner(Context context, int width, int height, MFXBannerListener listener) {
            this.context = context;
            this.width = width;
            this.height = height;
            this.listener = listener;
        }
    }

    public static class MFXNative {
        private final MFXNativeListener listener;
        private final Map<String, String> texts = new HashMap<>();
        private final Map<String, Bitmap> bitmaps = new HashMap<>();
        private boolean released;

        MFXNative(MFXNativeListener listener) {
            this.listener = listener;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void init(Context context) {
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * The flag is stored but never read, so no load depends on it here.
     */
    public static void setGDPR(boolean gdprApplies) {
        gdpr = gdprApplies;
    }

    /**
     * The lifecycle hooks do nothing in this stub.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * invh is ignored, so every banner shows the same placeholder.
     */
    public static MFXBanner createBanner(Context context, int width, int height, String invh, MFXBannerListener listener) {
        return new MFXBanner(context, width, height, listener);
    }

    /**
     * The seconds are stored but never read, so the banner never reloads on its own, unlike the
     * SDK's timed refresh.
     */
    public static void setBannerRefresh(MFXBanner banner, int seconds) {
        if (banner != null) banner.refreshSeconds = seconds;
    }

    /**
     * This always loads: the stub never calls onBannerLoadFailed, onBannerClicked, onBannerClosed
     * or onBannerFinished, which the SDK can.
     */
    public static void loadBanner(MFXBanner banner) {
        if (banner == null) return;
        post(() -> {
            if (banner.released) return;
            TextView placeholder = new TextView(banner.context);
            placeholder.setBackgroundColor(COLOR);
            placeholder.setTextColor(Color.WHITE);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setText("MobFox ad");
            banner.view = placeholder;
            banner.listener.onBannerLoaded(banner);
        });
    }

    public static void addBannerViewTo(MFXBanner banner, ViewGroup parent) {
        if (banner == null || banner.view == null || parent == null) return;
        float density = parent.getResources().getDisplayMetrics().density;
        if (banner.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.view.getParent()).removeView(banner.view);
        }
        parent.addView(banner.view, new FrameLayout.LayoutParams(
                (int) (banner.width * density), (int) (banner.height * density), Gravity.CENTER));
        banner.listener.onBannerShown(banner);
    }

    public static void releaseBanner(MFXBanner banner) {
        if (banner == null) return;
        banner.released = true;
        if (banner.view != null && banner.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.view.getParent()).removeView(banner.view);
        }
        banner.view = null;
    }

    public static MFXNative createNative(Context context, String invh, MFXNativeListener listener) {
        return new MFXNative(listener);
    }

    /**
     * This always loads: onNativeLoadFailed is never called, and onNativeClicked is called only
     * through handleNativeCTA.
     */
    public static void loadNative(MFXNative nativeAd) {
        if (nativeAd == null) return;
        post(() -> {
            if (nativeAd.released) return;
            nativeAd.texts.put("title", "MobFox ad");
            nativeAd.texts.put("desc", "Placeholder native ad of MobFox");
            nativeAd.texts.put("ctatext", "Open");
            nativeAd.listener.onNativeLoaded(nativeAd);
        });
    }

    public static void loadNativeImages(MFXNative nativeAd) {
        if (nativeAd == null) return;
        post(() -> {
            if (nativeAd.released) return;
            nativeAd.bitmaps.put("icon", solidBitmap(64, 64, COLOR));
            nativeAd.bitmaps.put("main", solidBitmap(320, 180, Color.rgb(0xA5, 0xD6, 0xA7)));
            nativeAd.listener.onNativeImagesReady(nativeAd);
        });
    }

    private static Bitmap solidBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static Map<String, String> getNativeTexts(MFXNative nativeAd) {
        return new HashMap<>(nativeAd.texts);
    }

    public static Map<String, Bitmap> getNativeImageBitmaps(MFXNative nativeAd) {
        return new HashMap<>(nativeAd.bitmaps);
    }

    /**
     * This is empty, so no view is registered and no impression or click is tracked, unlike the
     * SDK.
     */
    public static void registerNativeForInteraction(Context context, MFXNative nativeAd, View view) {
    }

    /** The SDK would open the ad's click-through page; the placeholder has none, so this only logs. */
    public static void handleNativeCTA(MFXNative nativeAd) {
        Log.d("MobfoxSDK", "handleNativeCTA");
        nativeAd.listener.onNativeClicked(nativeAd);
    }

    public static void releaseNative(MFXNative nativeAd) {
        if (nativeAd == null) return;
        nativeAd.released = true;
        nativeAd.bitmaps.clear();
    }
}
