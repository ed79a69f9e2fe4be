/*
 * Screen for setting up and launching the overlay. A radio group picks when the animation starts
 * and two spinners pick a position code and a size; the start button sends these as string extras
 * to FloatingFaceBubbleService. From API 23 on it first asks for the draw-over-other-apps grant
 * and continues in onActivityResult. The static count lets one start through until stopServ resets
 * it, which happens when the activity opens with REMOVE_MOUSE set, in onCreate for a new instance
 * or in onNewIntent for one already on top. It also offers rating, sharing, an ad splash and a
 * confirm dialog on back.
 */
package com.dorbetro.tarran;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    Spinner spinner1, spinner2;
    private String[] mouse_walking,  mouse_size;
    Button show_mice;
    /**
     * Static, so it outlives a single activity instance within the process; mouse increments it
     * and stopServ sets it to 0.
     */
    public static int count = 0;
    /**
     * True only while the third radio option is checked, which makes the delay field required in
     * mouse.
     */
    private boolean edittext_cond;
    RadioGroup radioGroup;
    EditText delay_time;
    public static final int REQUEST_CODE = 10101;
    /**
     * Sent as extras; the service parses Immediate, 10_second and Mouse_size as ints for the
     * overlay view.
     */
    String _str_immediate, _str_second_10, _str_after_secnd, _str_mouse_walking, _str_mouse_size;
    boolean MOUSE_STOP;
    /**
     * Request code for the overlay permission screen, matched in onActivityResult.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    ImageView rateApp,shareApp;
    int selectedPosition;
    private StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mouse_walking = getResources().getStringArray(R.array.mouse_walking_array);
        mouse_size = getResources().getStringArray(R.array.Snake_size_aary);

        rateApp = (ImageView) findViewById(R.id.rateApp);
        shareApp = (ImageView) findViewById(R.id.shareApp);

        Bundle extras = getIntent().getExtras();
        // Opened from the notification with REMOVE_MOUSE true, so count is reset and the service
        // stopped, which removes the overlay.
        if (extras != null) {
            if (extras.getBoolean("REMOVE_MOUSE")) {
                count = 0;
                stopServ();
            }
        }
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: URI opens this app's store page; without an app to handle it, a
                // toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(),"Sorry, Google Play is required to rate this app", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Use this app show mice on screen and joke " +" \n " +
                        "Download Link:https://play.google.com/store/apps/details?id=" + getPackageName());
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        startAppAd = new StartAppAd(this);
        // Starts the ad SDK and shows its splash on this launch, using the app name and launcher
        // icon.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig()
                        .setTheme(SplashConfig.Theme.DEEP_BLUE)
                        .setAppName(getResources().getString(R.string.app_name))
                        .setLogo(R.mipmap.ic_launcher)
                        .setOrientation(SplashConfig.Orientation.PORTRAIT)
        );



        radioGroup = (RadioGroup) findViewById(R.id.radio_group);

        // Defaults match the first radio option, so a start without touching the radio group gives
        // timing mode 2 with a 1 s delay.
        _str_immediate="2";
        _str_second_10="1";

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked button's position sets the timing: 0 gives mode 2 with 1 s and
                // clears the delay; 1 and 2 give mode 1, which waits 10 s in the view, and 2 also
                // enables the delay field.
                selectedPosition = radioGroup.indexOfChild(findViewById(checkedId));
                switch (selectedPosition)
                { case 0:
                    edittext_cond=false;
                    // delay_time is assigned further down in onCreate, before a user tap can run
                    // this listener.
                    delay_time.setEnabled(false);
                    _str_immediate="2";
                    _str_second_10="1";
                    _str_after_secnd="";
                    delay_time.setText("");
                    break;
                    case 1:
                        edittext_cond=false;
                        delay_time.setEnabled(false);
                        _str_immediate="1";
                        _str_second_10="2";
                        delay_time.setText("");
                        break;
                    case 2:
                        edittext_cond=true;
                        _str_immediate="1";
                        _str_second_10="2";
                        delay_time.setEnabled(true);
                        break;
                }

            }
        });

        delay_time = (EditText) findViewById(R.id.timeEdittext);
        delay_time.setEnabled(false);
        delay_time.setText("");
        show_mice = (Button) findViewById(R.id.mouse_start_btn);

        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);

        show_mice.setOnClickListener(this);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner, mouse_walking);
        dataAdapter.setDropDownViewResource(R.layout.spinner);
        spinner1.setAdapter(dataAdapter);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Maps the shown label to a code string (Left 3, Right 2, Bottom 0, Top 1); an
                // unlisted label keeps the previous value.
                if (mouse_walking[position].equalsIgnoreCase("Left Edge")) {
                    _str_mouse_walking = "3";
                } else if (mouse_walking[position].equalsIgnoreCase("Right Edge")) {
                    _str_mouse_walking = "2";
                } else if (mouse_walking[position].equalsIgnoreCase("Bottom Edge")) {
                    _str_mouse_walking = "0";
                } else if (mouse_walking[position].equalsIgnoreCase("Top Edge")) {
                    _str_mouse_walking = "1";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
                R.layout.spinner, mouse_size);
        dataAdapter1.setDropDownViewResource(R.layout.spinner);
        spinner2.setAdapter(dataAdapter1);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Normal, Bigger and Huge map to 3, 2 and 1; the view scales size 1 by 1.25 and
                // size 2 by 1.5, and draws 3 unscaled.
                if (mouse_size[position].equalsIgnoreCase("Normal")) {
                    _str_mouse_size = "3";
                } else if (mouse_size[position].equalsIgnoreCase("Bigger")) {
                    _str_mouse_size = "2";
                } else if (mouse_size[position].equalsIgnoreCase("Huge")) {
                    _str_mouse_size = "1";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // From API 23 drawing over other apps needs the user's grant; without it, this package's
        // settings page opens and the flow resumes in onActivityResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                // Closing this screen after a start lets the overlay appear over whatever lies
                // below.
                if (mouse())
                    finish();
            }
        } else {
            if (mouse())
                finish();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // If the user returns without granting, nothing happens and the button can be pressed
            // again.
            if (Settings.canDrawOverlays(this)) {
                if (mouse())
                    finish();
            }
        }
    }

    /**
     * count goes up on every call that passes the delay check, so only the first such call after
     * stopServ starts the service. Later calls only show the toast. Returns false when the delay
     * field is needed and empty, so that the caller keeps the screen open to show the error.
     */
    public boolean mouse() {
        // Read on each call so the latest text goes out as After_second, which the service
        // multiplies by 60000.
        _str_after_secnd = delay_time.getText().toString();

        if(edittext_cond) {
            if(_str_after_secnd.length()==0 || _str_after_secnd==null){
                delay_time.setError("Please enter seconds");
                return false;
            }else {
                // Both branches build the same five extras; only the delay check differs.
                Intent intent = new Intent(this, FloatingFaceBubbleService.class);
                intent.putExtra("Immediate", _str_immediate);
                intent.putExtra("10_second", _str_second_10);
                intent.putExtra("After_second", _str_after_secnd);
                intent.putExtra("Mouse_walking", _str_mouse_walking);
                intent.putExtra("Mouse_size", _str_mouse_size);
                // Pre-increment: a count of 0 becomes 1 and starts the service; any later call
                // before stopServ only shows the toast.
                if (++count == 1) {
                    startService(intent);
                } else {
                    Toast.makeText(MainActivity.this, "First Tap here to remove mice", Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            Intent intent = new Intent(this, FloatingFaceBubbleService.class);
            intent.putExtra("Immediate", _str_immediate);
            intent.putExtra("10_second", _str_second_10);
            intent.putExtra("After_second", _str_after_secnd);
            intent.putExtra("Mouse_walking", _str_mouse_walking);
            intent.putExtra("Mouse_size", _str_mouse_size);
            if (++count == 1) {
                startService(intent);
            } else {
                Toast.makeText(MainActivity.this, "First Tap here to remove mice", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when the notification's intent reaches this instance on top; the extra is removed
        // from the intent after it is read.
        MOUSE_STOP = intent.getExtras().getBoolean("REMOVE_MOUSE");
        if (MOUSE_STOP) {
            intent.removeExtra("REMOVE_MOUSE");
            stopServ();
        }
    }

    private void stopServ() {
        count = 0;
        // stopService leads to the service's onDestroy, which detaches the overlay and cancels the
        // notification.
        stopService(new Intent(MainActivity.this, FloatingFaceBubbleService.class));
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving: yes lets the ad SDK handle back and then closes this screen, and no
        // only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Are you sure want to back?")
                .setMessage("Move to home page!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StartAppAd.onBackPressed(MainActivity.this);
                        finish();
                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
