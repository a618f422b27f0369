/*
 * Runs a two-tool photo editing screen drawn on a GL surface. The surface's draw action submits
 * the loaded bitmap to a renderer through aiSender, and the toolbar's menu items run whatever
 * Runnables are queued in pendingActions; by default that queue holds only a read-back request.
 * shareBitmap saves a bitmap handed back to it, posts a notification, and opens the share screen,
 * showing a loaded interstitial first when one is ready. Fragments supplied through showFragment
 * take the tool bar's place until back or home calls restoreMainView, which also restores the
 * default menu state.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;
import com.tormelin.auto.background.cut.gardenphotoeditor.CustomProgress.ProgressRotation;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.camera.AISurfaceView;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.camera.UniRenderer;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.controls.ControlProgramPipeLine;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.dialogs.AIAlertDialog;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.listner.AIListner;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.listner.ImageMainProto;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.utilities.AIAnimated;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.utilities.AIRequest;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.utilities.AIRequestSender;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.utilities.Utils;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class EditEffectActivity extends AppCompatActivity implements ImageMainProto, ControlProgramPipeLine.AppProgramProtocol {
    /**
     * Static and post-incremented, so each save posts under a new id instead of replacing the
     * previous notification; the count is shared by every instance of this activity.
     */
    private static int notificationId = 1;
    private ToggleButton firstToggle;
    /**
     * Indexed in step with panels: index 0 is the first tool and index 1 is the second. Checked
     * state and panel visibility are still switched by separate calls.
     */
    private ToggleButton[] toggles;
    private View firstPanel;
    private View[] panels;
    private ProgressRotation progressRotation;
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, so the menu helpers check
     * primaryMenuItem before touching them.
     */
    private MenuItem primaryMenuItem;
    private MenuItem secondaryMenuItem;
    private final AIRequestSender aiSender = new AIRequestSender();
    private Fragment currentFragment = null;
    /**
     * While true, showFragment ignores new fragments and back or home call restoreMainView instead
     * of the exit path.
     */
    private boolean fragmentShown = false;
    private View secondPanel;
    private ToggleButton secondToggle;
    private Bitmap originalBitmap;
    private InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.interstitial.InterstitialAd adMobInterstitial;
    /**
     * onOptionsItemSelected runs these in insertion order when either menu item is tapped;
     * resetMenuActions and disableMenuAction replace or empty the list, and attachMenuListener
     * appends to it.
     */
    private final List<Runnable> pendingActions = new ArrayList<Runnable>();

    /**
     * Held in a field so resetMenuActions can re-queue the same instance each time the main view
     * returns.
     */
    private final Runnable retryAction = () -> sendEffectRequest();

    /**
     * The panel switch is passed as the callback to the click animation rather than run directly.
     */
    private void onSecondToggleClicked(View view) {
        AIAnimated.animate(this, view, () -> showSecondPanel());
    }

    private void onFirstToggleClicked(View view) {
        AIAnimated.animate(this, view, () -> showFirstPanel());
    }

    /**
     * Hides only the primary item and empties the queue, so a menu tap during fragment display
     * runs nothing until attachMenuListener adds callbacks. Nothing is cleared before the menu
     * exists.
     */
    private void disableMenuAction() {
        if (primaryMenuItem != null) {
            primaryMenuItem
                    .setEnabled(false)
                    .setVisible(false);

            pendingActions.clear();
        }
    }

    /**
     * Leaves exactly one toggle checked, including the one just unchecked by its own click.
     */
    private void checkOnlyToggle(ToggleButton desired) {
        for (ToggleButton toggle : toggles) {
            if (toggle == desired) {
                desired.setChecked(true);
            } else {
                toggle.setChecked(false);
            }
        }
    }

    private void exitActivity() {
        // Calls the superclass directly; this class's onBackPressed override would open the exit
        // dialog again instead of leaving.
        super.onBackPressed();
        finish();
    }

    /**
     * Uses the save-image string as the content text and the file stem as the ticker. The
     * one-element pattern {0} is passed to setVibrate as given.
     */
    private static void showSaveNotification(Context context, String dateStamp) {
        NotificationCompat.Builder nBuilder;
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nManager = (NotificationManager) context.getSystemService(ns);
        long[] pattern = new long[]{0};
        Resources resources = context.getResources();
        String notificationText = resources.getString(R.string.save_image_text);
        String dateText = dateStamp;
        CharSequence contentTitle = "";
        CharSequence contentText = notificationText;
        CharSequence ticker = dateText;
        CharSequence contentInfo = "";
        nBuilder = new NotificationCompat.Builder(context);
        nBuilder.setAutoCancel(true);
        nBuilder.setVibrate(pattern);
        nBuilder.setWhen(System.currentTimeMillis());
        nBuilder.setSmallIcon(R.drawable.ai_ic_share_notification);
        nBuilder.setContentTitle(contentTitle);
        nBuilder.setContentText(contentText);
        nBuilder.setTicker(ticker);
        nBuilder.setContentInfo(contentInfo);
        nManager.notify(notificationId++, nBuilder.build());
    }

    private void sendEffectRequest() {
        // Uses send, whereas the draw action in onCreate uses submit for image requests.
        aiSender.send(new AIRequest(UniRenderer.REQUEST_READ_BACK));
    }

    private void showSecondPanel() {
        // A ToggleButton flips its checked state on click, so tapping an already active tool
        // unchecks it and the panels are left alone; checkOnlyToggle then checks it again, and the
        // screen stays as it was.
        if (secondToggle.isChecked()) {
            showOnlyPanel(secondPanel);
        }
        checkOnlyToggle(secondToggle);
    }

    private void showFirstPanel() {
        if (firstToggle.isChecked()) {
            showOnlyPanel(firstPanel);
        }
        checkOnlyToggle(firstToggle);
    }

    /**
     * Leaves retryAction as the only queued action, shows the primary item with the done icon, and
     * hides the secondary item. It does nothing before the menu is created; onCreateOptionsMenu
     * calls it again once the items exist.
     */
    private void resetMenuActions() {
        if (primaryMenuItem != null) {
            pendingActions.clear();
            pendingActions.add(retryAction);

            primaryMenuItem
                    .setVisible(true)
                    .setEnabled(true);

            primaryMenuItem.setIcon(R.drawable.ai_ic_done_24);

            secondaryMenuItem
                    .setVisible(false)
                    .setEnabled(false);
        }
    }

    /**
     * Only the matching panel becomes VISIBLE; the others become GONE, so they take no layout
     * space.
     */
    private void showOnlyPanel(View desired) {
        for (View panel : panels) {
            if (panel == desired) {
                desired.setVisibility(View.VISIBLE);
            } else {
                panel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The positive button gets only a label and so just closes the dialog; only the negative
     * button discards the edits and leaves.
     */
    private void showExitDialog() {
        AIAlertDialog alertDialog = new AIAlertDialog();
        alertDialog.setTitle(getResources().getString(R.string.exit));
        alertDialog.setMessage(getResources().getString(R.string.discard_change_message));
        alertDialog.setPositiveLabel(getResources().getString(R.string.review));
        alertDialog.setNegativeAction(getResources().getString(R.string.discard), () -> exitActivity());
        alertDialog.show(getSupportFragmentManager(), "ExitDialog");
    }

    /**
     * Undoes everything showFragment changed and then restores the default menu queue. onCreate
     * also calls it to set the initial layout, when currentFragment is still null.
     */
    public void restoreMainView() {
        if (currentFragment != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(currentFragment)
                    .commit();
        }
        findViewById(R.id.toolsBarContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
        for (ToggleButton toggle : toggles) {
            toggle.setVisibility(View.VISIBLE);
        }
        fragmentShown = false;
        currentFragment = null;
        resetMenuActions();
    }

    /**
     * Appends to the queue that disableMenuAction emptied when the fragment appeared, then hands
     * the secondary item to the caller so it can configure that item.
     */
    @Override
    public void attachMenuListener(AIListner<MenuItem> action, Runnable... callbacks) {
        Collections.addAll(pendingActions, callbacks);
        action.accept(secondaryMenuItem);
    }

    @Override
    public void shareBitmap(Bitmap bitmap) {

        ImageView iv1 = new ImageView(this);
        iv1.setImageBitmap(bitmap);
        // Gives a file stem of the form cut_ followed by 14 digits, from year down to second, so
        // two saves within the same second share a name.
        String currentDateAndTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        String date = "cut_" + currentDateAndTime;

        File file = Utils.saveBitmapToFile(bitmap, date, EditEffectActivity.this);
        showSaveNotification(EditEffectActivity.this, date);


        // Posted to the UI thread because it shows an ad and starts an activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adMobInterstitial != null) {
                    // Both dismissal and a failure to show open the same share screen, so the user
                    // reaches it whether or not the ad appears.
                    adMobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // CLEAR_TOP with SINGLE_TOP reuses a ShareAIImageActivity already in
                            // the task and clears the activities above it, instead of stacking a
                            // second copy.
                            startActivity(new Intent(EditEffectActivity.this, ShareAIImageActivity.class)
                                    .putExtra("FinalImage", file.getAbsolutePath()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            startActivity(new Intent(EditEffectActivity.this, ShareAIImageActivity.class)
                                    .putExtra("FinalImage", file.getAbsolutePath()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clearing the field once the ad is shown means each loaded
                            // interstitial is used for at most one save; later saves take the
                            // direct branch.
                            adMobInterstitial = null;
                        }
                    });
                    adMobInterstitial.show(EditEffectActivity.this);

                } else {
                    startActivity(new Intent(EditEffectActivity.this, ShareAIImageActivity.class)
                            .putExtra("FinalImage", file.getAbsolutePath()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            }
        });
    }

    @Override
    public AppCompatActivity getHostActivity() {
        return this;
    }

    @Override
    public AISurfaceView getRenderView() {
        // Looks the view up on every call rather than caching it.
        return findViewById(R.id.glv);
    }

    @Override
    public void showFragment(Fragment fragment) {
        if (!fragmentShown) {
            disableMenuAction();

            if (fragment != null) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragmentContainer, fragment)
                        .commit();
            }

            findViewById(R.id.toolsBarContainer).setVisibility(View.GONE);
            findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);

            for (ToggleButton toggle : toggles) {
                toggle.setVisibility(View.GONE);
            }

            fragmentShown = true;
            currentFragment = fragment;
        }
    }

    /**
     * Loads asynchronously. Until the load callback fires, or after it fails, adMobInterstitial is
     * null and shareBitmap opens the share screen directly.
     */
    public void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, com.tormelin.auto.background.cut.gardenphotoeditor.start.Utils.admobInterstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                adMobInterstitial = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                adMobInterstitial = null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!fragmentShown) {
            if (firstToggle.isChecked()) {
                showExitDialog();
            } else {
                showOnlyPanel(firstPanel);
                checkOnlyToggle(firstToggle);
            }
        } else {
            restoreMainView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai_activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setSupportActionBar(findViewById(R.id.toolbar));
        // The image path comes from the intent's ChangeBackround extra and is decoded once, at
        // full size, into originalBitmap.
        final String img = getIntent().getStringExtra("ChangeBackround");
        originalBitmap = BitmapFactory.decodeFile(img);

        NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);

        ProgressRotation.Builder builder = new ProgressRotation.Builder(this);
        builder.text("Loading Ads..");
        builder.textColor(getResources().getColor(R.color.black));
        builder.lineColor(Color.WHITE);
        builder.gradientStart(getResources().getColor(R.color.black));
        progressRotation = builder.build();
        progressRotation.setCanceledOnTouchOutside(true);

        firstToggle = findViewById(R.id.firstTool);



        secondToggle = findViewById(R.id.secondTool);

        toggles = new ToggleButton[]{
                firstToggle,
                secondToggle
        };

        firstPanel = findViewById(R.id.firstControlPanel);

        secondPanel = findViewById(R.id.secondControlPanel);

        panels = new View[]{
                firstPanel,
                secondPanel
        };

        firstToggle.setOnClickListener((v) -> onFirstToggleClicked(v));
        secondToggle.setOnClickListener((v) -> onSecondToggleClicked(v));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAIt));
            findViewById(R.id.fragmentContainer).setElevation(0.0f);
        }

        // The same renderer is attached to aiSender and set on the surface, so requests sent
        // through aiSender reach the renderer drawing this view.
        UniRenderer renderer = new UniRenderer(EditEffectActivity.this, new ControlProgramPipeLine());

        aiSender.attachRenderer(renderer);

        AISurfaceView surfaceView = ((AISurfaceView) findViewById(R.id.glv));
        surfaceView.setDimensionProcessor(AISurfaceView.DimensionProcessors.FIT);
        surfaceView.setRenderer(renderer);
        // The draw action submits the original bitmap as an image request.
        surfaceView.setDrawAction(new AISurfaceView.DrawAction() {
            @Override
            public void onDraw(GL10 gl) {
                aiSender.submit(new AIRequest(UniRenderer.REQUEST_IMAGE, originalBitmap));
            }
        });
        // Sets the starting layout: tool bar and toggles shown, fragment container hidden. The
        // menu reset inside it does nothing yet because the menu items are still null.
        restoreMainView();
        loadInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The ids 2137 and 7321 must match the ones tested in onOptionsItemSelected. The titles
        // are empty, so the primary item shows only the icon that resetMenuActions gives it.
        primaryMenuItem = menu.add(0, 2137, 0, "");
        primaryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        secondaryMenuItem = menu.add(0, 7321, 0, "");
        secondaryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // First call with non-null items, so it seeds retryAction into the queue.
        resetMenuActions();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home skips the first-tool check that onBackPressed makes, so it opens the exit dialog
        // from either tool.
        if (item.getItemId() == android.R.id.home) {
            if (!fragmentShown) {
                showExitDialog();
            } else {
                restoreMainView();
            }
        } else if (item.getItemId() == 2137 || item.getItemId() == 7321) {
            // With the default queue, this runs retryAction and sends a single read-back request;
            // during a fragment, it runs only the callbacks that fragment attached.
            for (Runnable action : pendingActions) {
                action.run();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
