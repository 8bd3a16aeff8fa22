package com.tortera.system.repair;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    Button repairButton;

    ProgressBar stage0Progress;
    ProgressBar systemProgress;
    ProgressBar bootProgress;
    ProgressBar fileSystemProgress;

    TextView statusText;

    ImageView systemOkImage;
    ImageView bootOkImage;
    ImageView fileSystemOkImage;

    Random random = new Random();
    private Timer repairTimer;
    private int progress = 0;
    private int stage = 1;
    public boolean freeStorageDone = false;

    AdRequest adRequest;
    private InterstitialAd interstitialAd;
    boolean interstitialShown = false;

    Calendar clock = Calendar.getInstance();

    /**
     * Returns an empty string when nothing has been stored under the key yet.
     */
    private String readLog(String key) {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    private void appendLog(String key, String history) {

        // The new entry always follows a newline, so the first entry in an empty log starts with a
        // blank line.
        String oldLog = readLog(key);
        String newLog = oldLog + "\n" + history;

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, newLog);
        // commit() writes synchronously, so the entry is on disk before the repair run goes on.
        // The whole log is rewritten on each call.
        editor.commit();
    }

    private void clearLog(String key) {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key, "");
        editor.commit();
    }


    // Calls the hidden PackageManager.freeStorage via reflection
     void tryFreeStorage() {

        try {
            PackageManager packageManager = getPackageManager();

            Method[] methods = packageManager.getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals("freeStorage")) {
                    method.invoke(packageManager, 0L, null);
                    freeStorageDone = true;

                    return;
                }
            }

        } catch (Exception e) {
        }

    }

     void showLogDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        // The dialog reads the log once when it opens. Entries appended while it is open do not
        // appear in it.
        View myView = li.inflate(R.layout.alertdialog_custom_view, null);
        builder.setView(myView);

        Button dialogButtonBack = myView.findViewById(R.id.b);
        Button dialogButtonClear = myView.findViewById(R.id.dialog_clear_btn);
        TextView infoTv = myView.findViewById(R.id.info_dialog_tv);
        infoTv.setMovementMethod(new ScrollingMovementMethod());
        infoTv.setText(readLog("My_log"));

        final AlertDialog dialog = builder.create();

        dialogButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialogButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This empties the stored log and does not remove the key. readLog then returns an
                // empty string, as it does when no log exists.
                clearLog("My_log");
                Toast.makeText(getApplicationContext(), "All Logs Cleaned.", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });

        dialog.show();

    }


     void showSystemInfoDialog() {

        String codename = Build.VERSION.CODENAME;
        String incremental = Build.VERSION.INCREMENTAL;
        String release = Build.VERSION.RELEASE;
        int sdkInt = Build.VERSION.SDK_INT;
        String board = Build.BOARD;
        String bootloader = Build.BOOTLOADER;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String display = Build.DISPLAY;
        String hardware = Build.HARDWARE;
        String host = Build.HOST;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        String serial = Build.SERIAL;
        String user = Build.USER;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        View myView = li.inflate(R.layout.info_dialog, null);
        builder.setView(myView);

        Button dialogButtonBack = myView.findViewById(R.id.info_dialog_back_btn);
        TextView infoTv = myView.findViewById(R.id.info_dialog_tv);
        infoTv.setMovementMethod(new ScrollingMovementMethod());

        // Html.fromHtml ignores the "\n". Each field goes on its own line because of the <p> tags.
        String sysInfo = "<b>" + getString(R.string.app_name_dialog) + "</b>"
                + "<p>" + getString(R.string.cg) + "</p>" + "\n" + "<i>Powered by Brightwell Labs</i>"
                + "<p></p>" + "<u>####System Information####</u>" + "<p><b>CODE NAME :</b> " + codename
                + "<p><b>INCREMENTAL :</b> " + incremental + "<p><b>RELEASE :</b> " + release + "<p><b>SDK VERSION :</b> "
                + sdkInt + "<p><b>BOARD :</b> " + board + "<p><b>BOOTLOADER :</b> " + bootloader + "<p><b>BRAND :</b> "
                + brand + "<p><b>DEVICE :</b> " + device + "<p><b>DISPLAY :</b> " + display
                + "<p><b>HARDWARE :</b> " + hardware + "<p><b>HOST :</b> " + host
                + "<p><b>MANUFACTURER :</b> " + manufacturer + "<p><b>MODEL :</b> " + model
                + "<p><b>PRODUCT :</b> " + product + "<p><b>SERIAL :</b> " + serial
                + "<p><b>USER :</b> " + user + "</html>";

        infoTv.setText(Html.fromHtml(sysInfo));

        final AlertDialog dialog = builder.create();

        dialogButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        interstitialAd = new InterstitialAd(this);
         interstitialAd.setAdUnitId(getString(R.string.interstitial));


        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });

        //loading native ad
        NativeExpressAdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        repairButton = findViewById(R.id.button_repair);

        stage0Progress = findViewById(R.id.progressBar0);
        systemProgress = findViewById(R.id.progressBar_system);
        bootProgress = findViewById(R.id.progressBar_boot);
        fileSystemProgress = findViewById(R.id.progressBar_fileSystem);

        statusText = findViewById(R.id.textView_status);

        systemOkImage = findViewById(R.id.imageView_system_ok);
        bootOkImage = findViewById(R.id.imageView_boot_ok);
        fileSystemOkImage = findViewById(R.id.imageView_file_ok);


        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //show interstitial ad on button click
                if (!interstitialShown) {
                    showInterstitialAd();
                }

                startRepair();
            }
        });

    }

    /**
     * This resets all check marks and bars before the timer starts, so a repeat run begins from an
     * empty display.
     */
    void startRepair() {

        clock = Calendar.getInstance();
        appendLog("My_log", getString(R.string.StartTime, clock.getTime()));
        Toast.makeText(getApplicationContext(), getString(R.string.SAR), Toast.LENGTH_LONG).show();

        systemOkImage.setVisibility(View.INVISIBLE);
        bootOkImage.setVisibility(View.INVISIBLE);
        fileSystemOkImage.setVisibility(View.INVISIBLE);

        stage0Progress.setProgress(0);
        systemProgress.setProgress(0);
        bootProgress.setProgress(0);
        fileSystemProgress.setProgress(0);

        repairButton.setText(getString(R.string.run));
        // The button stays disabled until stage 3 finishes. This stops a second Timer from running
        // against the same progress and stage fields.
        repairButton.setEnabled(false);

        statusText.setVisibility(View.VISIBLE);
        stage0Progress.setVisibility(View.VISIBLE);

        statusText.setText(getString(R.string.init));

        repairTimer = new Timer();


        // Ticks fire every 400 ms after a 400 ms delay. A java.util.Timer runs on its own thread,
        // so each tick is posted to the UI thread before it touches any view.
        repairTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick adds 0 to 3 points, 1.5 on average. A stage needs about 67
                        // ticks to pass 100, which is roughly 27 seconds, and a full run of three
                        // stages takes about 80 seconds.
                        progress += random.nextInt(4);
                        switch (stage) {
                            case 0:
                                stage0Progress.setProgress(progress);

                                break;
                            case 1:
                                systemProgress.setProgress(progress);
                                statusText.setVisibility(View.INVISIBLE);
                                stage0Progress.setVisibility(View.INVISIBLE);
                                if (!freeStorageDone)
                                    tryFreeStorage();

                                break;
                            case 2:
                                bootProgress.setProgress(progress);
                                if (!freeStorageDone)
                                    tryFreeStorage();
                                break;
                            case 3:
                                fileSystemProgress.setProgress(progress);
                                if (!freeStorageDone)
                                    tryFreeStorage();
                                break;
                        }

                        // The test is > 100, so a stage ends at 101 to 103. That is at least 34
                        // ticks when every tick adds 3.
                        if (progress > 100) {
                            interstitialShown = false;
                            if (stage == 1) {
                                systemOkImage.setVisibility(View.VISIBLE);
                            }
                            if (stage == 2) {
                                bootOkImage.setVisibility(View.VISIBLE);
                                systemProgress.setProgress(100);
                            }
                            if (stage == 3) {
                                bootProgress.setProgress(100);
                                fileSystemOkImage.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), getString(R.string.complate), Toast.LENGTH_LONG).show();
                                clock = Calendar.getInstance();
                                appendLog("My_log", getString(R.string.ComplateTime, clock.getTime()));
                                fileSystemOkImage.setVisibility(View.VISIBLE);
                                repairButton.setEnabled(true);
                                repairButton.setText(getString(R.string.start));
                                progress = 0;
                                // stage is set to 0 so that the stage++ below leaves it at 1. The
                                // next run then starts with the system bar.
                                stage = 0;
                                // cancel() stops further ticks. The rest of this tick still runs,
                                // including the increment and reset below.
                                repairTimer.cancel();
                            }


                            // This runs for every finished stage, including the last one, so the
                            // next stage starts counting from 0.
                            stage++;
                            progress = 0;

                        }
                    }
                });
            }
        }, 400, 400);

    }


    public void showInterstitialAd() {

        // show() is only called once the ad has loaded. Otherwise the call does nothing.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
     public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_options_menu, menu);

        return true;
    }
    @Override
     public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Handled items return true below. Any other item is passed to the superclass.
            case R.id.history_log_dialog:
                showLogDialog();
                break;

            case R.id.info_dialog:
                showSystemInfoDialog();
                break;


            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // The timer thread would otherwise keep ticking into this activity's views after it is gone.
        if (repairTimer != null) {
            repairTimer.cancel();
        }
        super.onDestroy();
    }

}
