/*
 * Shows a timed loading screen over a blurred theme background, then offers to apply the theme in
 * the companion keyboard app or to install that app from the market. onCreate binds the views,
 * starts loading an interstitial ad, and one second later starts the intro animations. The
 * 6-second percent counter and the ad load each set one of two flags and call hideLoadingIfReady.
 * That method stops the animators and hides the loading layout once the counter has ended, and
 * shows the ad only when both flags are set. onResume checks again whether the keyboard package is
 * installed and rewires the apply button to match.
 */
package com.bramerix.keyboardlib.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerix.keyboardlib.prefs.ReferrerStore;
import com.bramerix.keyboardlib.util.BlurUtils;
import com.bramerix.keyboardlib.util.HandlerUtils;
import com.bramerix.keyboardlib.view.ProceedTextView;
import com.bramerix.lib.util.DeviceUtils;
import com.bramerix.lib.keyvalue.InstallHelper;
import com.bramerix.lib.report.ReporterManager;
import com.bramerix.theme.cute.betty.boop.keyboard.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Refreshed on every onResume; it chooses between the apply and install actions in
     * updateApplyButton.
     */
    private boolean keyboardInstalled = false;
    /**
     * Stays false if the load fails, in which case hideLoadingIfReady never shows the ad.
     */
    private boolean adLoaded;
    /**
     * Becomes true only in the percent counter's end callback, about 7 s after onCreate (1 s delay
     * plus 6 s run).
     */
    private boolean animationFinished;

    private Activity activity;

    private View loadingLayout;

    private AnimatorSet mainAnimatorSet;
    private InterstitialAd interstitialAd;

    private TextView percentText;
    private TextView applyText;
    private ImageView shotImage;
    private ImageView smileFaceImage;
    private ImageView middleImage;
    private ImageView keyboardImage;
    private ValueAnimator percentAnimator;
    private ObjectAnimator moveAnimator;
    /**
     * Posts the delayed animation start; onDestroy passes it to HandlerUtils.removeCallbacks.
     */
    private Handler handler;
    private ProceedTextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        handler = new Handler();

        setupWindow();
        setContentView(R.layout.activity_main);

        // Must run before setupAds and the delayed start, since the ad callback and the animations
        // use the views bound here, including loadingLayout.
        bindViews();
        setupAds();
        // The screen stays static for 1000 ms before the intro; posting through handler lets
        // onDestroy drop this start if the activity closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimations();
            }
        }, 1000);
    }

    private void startAnimations() {
        // Drives ProceedTextView's movePercent property from 0 to 1 over the same 6000 ms as the
        // counter, so the bar and the number advance in step; ObjectAnimator needs a matching
        // setMovePercent setter to find.
        moveAnimator = ObjectAnimator.ofFloat(progressText, "movePercent", 0f, 1f);
        moveAnimator.setDuration(6000L);
        moveAnimator.setInterpolator(new LinearInterpolator());
        moveAnimator.start();
        percentAnimator = ValueAnimator.ofInt(0, 100);
        percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                percentText.setText(value + "%");
            }
        });
        // Only a natural end gets here: hideLoadingIfReady removes this listener before it
        // cancels, so the cancel does not call back into it.
        percentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationFinished = true;
                hideLoadingIfReady();
            }
        });

        percentAnimator.setDuration(6000L);
        percentAnimator.start();

        // Pop-in: scale goes from 0 up to 1.1 and settles at 1, and the linear interpolator gives
        // each of the two segments 250 ms of the 500 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(shotImage, "ScaleX", 0f, 1.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(shotImage, "ScaleY", 0f, 1.1f, 1f);
        scaleX.setInterpolator(new LinearInterpolator());
        scaleY.setInterpolator(new LinearInterpolator());
        scaleX.setDuration(500L);
        scaleY.setDuration(500L);
        // The view is made visible only when the pop-in starts, so it does not appear at full size
        // before that; scaleY starts together with scaleX, so one listener suffices.
        scaleY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                shotImage.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
        // Blinks the shot image by toggling its visibility
        ValueAnimator flipAnim = ValueAnimator.ofInt(0, 1, 2, 3);
        flipAnim.setInterpolator(new LinearInterpolator());
        // Four values over 200 ms give about 67 ms each: hide, show, hide, show, ending visible; a
        // value repeated over several frames only sets the same visibility again.
        flipAnim.setDuration(200L);
        flipAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                switch ((Integer) animation.getAnimatedValue()) {
                    case 0:
                        shotImage.setVisibility(View.GONE);
                        break;
                    case 1:
                        shotImage.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        shotImage.setVisibility(View.GONE);
                        break;
                    case 3:
                        shotImage.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

        ObjectAnimator keyBoardScaleX = ObjectAnimator.ofFloat(keyboardImage, "ScaleX", 0f, 1.1f, 1f);
        ObjectAnimator keyBoardScaleY = ObjectAnimator.ofFloat(keyboardImage, "ScaleY", 0f, 1.1f, 1f);
        keyBoardScaleX.setDuration(400L);
        keyBoardScaleY.setDuration(400L);
        keyBoardScaleX.setInterpolator(new LinearInterpolator());
        keyBoardScaleY.setInterpolator(new LinearInterpolator());
        keyBoardScaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                keyboardImage.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
        // When the keyboard pop-in ends, the shot image is hidden, so the keyboard takes its
        // place.
        keyBoardScaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shotImage.setVisibility(View.GONE);
                super.onAnimationEnd(animation);
            }
        });

        ObjectAnimator smileScaleX = ObjectAnimator.ofFloat(smileFaceImage, "ScaleX", 0f, 1.1f, 1f);
        ObjectAnimator smileScaleY = ObjectAnimator.ofFloat(smileFaceImage, "ScaleY", 0f, 1.1f, 1f);
        smileScaleX.setDuration(400L);
        smileScaleY.setDuration(400L);
        smileScaleX.setInterpolator(new LinearInterpolator());
        smileScaleY.setInterpolator(new LinearInterpolator());
        smileScaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                smileFaceImage.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });

        // Bobbing loop: the smile rises 5 dp, returns, drops 5 dp and returns over 2000 ms, 500 ms
        // per leg; the keyboard follows the mirror path, so the two always move in opposite
        // directions.
        ObjectAnimator smileTrans = ObjectAnimator.ofFloat(smileFaceImage, "TranslationY", 0, -DeviceUtils.dpToPx(this, 5f), 0, DeviceUtils.dpToPx(this, 5f), 0);
        ObjectAnimator keyBoardTrans = ObjectAnimator.ofFloat(keyboardImage, "TranslationY", 0, DeviceUtils.dpToPx(this, 5f), 0, -DeviceUtils.dpToPx(this, 5f), 0);
        smileTrans.setRepeatMode(ValueAnimator.RESTART);
        keyBoardTrans.setRepeatMode(ValueAnimator.RESTART);
        smileTrans.setInterpolator(new LinearInterpolator());
        keyBoardTrans.setInterpolator(new LinearInterpolator());
        smileTrans.setRepeatCount(ValueAnimator.INFINITE);
        keyBoardTrans.setRepeatCount(ValueAnimator.INFINITE);
        smileTrans.setDuration(2000);
        keyBoardTrans.setDuration(2000);


        // Each playTogether ties a pair to start together, and playSequentially chains one member
        // of each pair after the previous one. The timeline is: shot pop-in 0–500 ms, blink
        // 500–700, keyboard pop-in 700–1100, smile pop-in 1100–1500, then both bobs from 1500 ms
        // on. The infinite bobs keep the set from ever ending, so only the cancel in
        // hideLoadingIfReady stops it.
        mainAnimatorSet = new AnimatorSet();
        mainAnimatorSet.playTogether(scaleX, scaleY);
        mainAnimatorSet.playTogether(keyBoardScaleX, keyBoardScaleY);
        mainAnimatorSet.playTogether(smileScaleX, smileScaleY);
        mainAnimatorSet.playTogether(smileTrans, keyBoardTrans);
        mainAnimatorSet.playSequentially(scaleX, flipAnim, keyBoardScaleX, smileScaleX, smileTrans);
        mainAnimatorSet.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HandlerUtils.removeCallbacks(handler);
    }

    private void bindViews() {
        progressText = findViewById(R.id.pv_one);
        shotImage = findViewById(R.id.iv_shot);
        keyboardImage = findViewById(R.id.iv_keyboard);
        smileFaceImage = findViewById(R.id.iv_smile_face);
        middleImage = findViewById(R.id.iv_middle);
        percentText = findViewById(R.id.tv_percent);
        applyText = findViewById(R.id.tv_apply);
        loadingLayout = findViewById(R.id.ll_open_loading_layout);
        loadBlurBackground();
    }

    private void setupAds() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource, so each theme build can supply its own.
        interstitialAd.setAdUnitId(getString(R.string.admob_ad_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("MainActivity", "onAdLoaded: ");
                if (interstitialAd != null) {
                    // Ad readiness is a second flag; the ad is shown when the percent animation
                    // ends, or as soon as it loads after that.
                    adLoaded = true;
                    hideLoadingIfReady();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d("MainActivity", "onAdFailedToLoad: ");
            }
        });

        // Requests from the listed test devices receive test ads; all other devices receive live
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("6E95FFD03FF0EE5B5431BB65084122FF")
                .addTestDevice("2E05D232ED7CC5F18D27A33A5D4704C7")
                .addTestDevice("1CFCDB2EC109F69AE0235D723FAB2274")
                .addTestDevice("8538785DF9C6BC16BC47B0BCCC20F2B5")
                .addTestDevice("BCCA74911B3632DA33E962EDCB02C80D")
                .addTestDevice("A2321DDB5D43909BCF60BD8055AE6D33")
                .addTestDevice("245BEAF0076C8D862AE3AB2870393C53")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    private void setupWindow() {
        DeviceUtils.setupWindow(activity, null);
    }

    /**
     * Decodes and blurs on the main thread while onCreate runs, before the first frame is drawn.
     */
    private void loadBlurBackground() {
        ImageView backgroundImage = findViewById(R.id.blur_background);
        // The blur is used only on API 18 and above; on API 17 and below, or if the theme drawable
        // fails to decode, the unblurred preview image is shown instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme);
            if (bitmap != null) {
                Bitmap newBitmap = BlurUtils.blur(activity, bitmap, 25f);
                backgroundImage.setImageBitmap(newBitmap);
            } else {
                backgroundImage.setImageResource(R.drawable.theme_preview_img);
            }
        } else {
            backgroundImage.setImageResource(R.drawable.theme_preview_img);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so after installing from the market and coming back, the button
        // turns into Apply without a restart.
        this.keyboardInstalled = DeviceUtils.isAppInstalled(activity, "com.bramerix.android.keyboard");
        updateApplyButton();
    }

    /**
     * Sets a new click listener on each call in place of the old one, so the label and the action
     * always follow the latest install check.
     */
    private void updateApplyButton() {
        if (keyboardInstalled) {
            applyText.setText(activity.getResources().getString(R.string.apply).toUpperCase());
            applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openKeyboardApp();
                    ReporterManager.getInstance().report(activity, "apply_click");
                }
            });
        } else {
            applyText.setText(activity.getResources().getString(R.string.install_now));
            applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The market link carries the channel from ReferrerStore, for example "other2"
                    // when no referrer was ever saved.
                    InstallHelper.getInstance().openMarket(activity, "com.bramerix.android.keyboard", "main_page", ReferrerStore.getReferrerChannel(activity));
                    ReporterManager.getInstance().report(activity, "install_click");
                }
            });
        }
    }

    private void openKeyboardApp() {
        try {
            Intent intent = new Intent();
            // Names the keyboard app's main activity explicitly and passes this theme's theme_id
            // and show_keyboard=true as extras.
            intent.setComponent(new ComponentName("com.bramerix.android.keyboard", "com.bramerix.android.keyboard.ui.KeyboardMainActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("theme_id", getResources().getString(R.string.theme_id));
            intent.putExtra("show_keyboard", true);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    // Stops the loading animations once they have finished; shows the ad too if it has loaded
    private void hideLoadingIfReady() {
        // Trace: if the ad loads at 3 s, only adLoaded is set and nothing happens; at about 7 s
        // the counter ends, both blocks run and the ad shows. If the ad loads at 9 s instead, the
        // second block has already hidden the layout at 7 s, and the 9 s call shows the ad. When
        // both flags are set, the cancels and the hide run twice.
        if (animationFinished && adLoaded) {
            if (mainAnimatorSet != null) {
                mainAnimatorSet.removeAllListeners();
                mainAnimatorSet.cancel();
            }
            if (percentAnimator != null) {
                percentAnimator.removeAllListeners();
                percentAnimator.cancel();
            }
            if (moveAnimator != null) {
                moveAnimator.removeAllListeners();
                moveAnimator.cancel();
            }
            if (interstitialAd != null) {
                interstitialAd.show();
            }
            loadingLayout.setVisibility(View.GONE);
        }
        if (animationFinished) {
            if (mainAnimatorSet != null) {
                mainAnimatorSet.removeAllListeners();
                mainAnimatorSet.cancel();
            }
            if (percentAnimator != null) {
                percentAnimator.removeAllListeners();
                percentAnimator.cancel();
            }
            if (moveAnimator != null) {
                moveAnimator.removeAllListeners();
                moveAnimator.cancel();
            }
            loadingLayout.setVisibility(View.GONE);
        }

    }
}
