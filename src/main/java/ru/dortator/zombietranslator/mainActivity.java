/*
 * Runs the app's one-button screen as a three-step cycle held in clicked. The first tap plays a
 * record sound and shows the equalizer animation. The second tap stops the timer, raises a counter
 * file in the cache directory and plays a chain of random sounds whose length comes from the time
 * between taps. When the chain ends, the stored counter decides whether an ad is shown, the rating
 * screen opens or the cycle just resets. The static readFile, writeFile and readCache helpers keep
 * that counter and the rating marker as small files in the cache directory, which ratingActivity
 * also uses.
 */
package ru.dortator.zombietranslator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.yandex.metrica.YandexMetrica;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;

public class mainActivity extends AppCompatActivity implements  View.OnClickListener {

    /**
     * Asset path of the typeface that onCreate applies to the tip text.
     */
    String custom_font = "Docker_One.ttf";

    /**
     * Reports only whether the named file exists in the cache directory and never reads its
     * contents, so the empty marker file made by ratingActivity.saveCache is enough to return
     * true.
     */
    public static boolean readCache(String filename, Context context){
        boolean result = false;
        File getRating = new File(context.getApplicationContext().getCacheDir(), filename);
        if(getRating.exists()){
            result = true;
        }
        return result;
    }

    public static int readFile(String filename, Context context) throws FileNotFoundException {
        // Read
        StringBuilder text = new StringBuilder();
        File file = new File(context.getApplicationContext().getCacheDir(), filename);
        try {
            // Creating a missing file first means the first call reads an empty file and returns 0
            // instead of failing.
            if(!file.exists()){
                file.createNewFile();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file.getAbsoluteFile()));
            try {
                String line;

                // Lines are joined with no separator, so a file holding 1 and 2 on two lines
                // parses as 12.
                while ((line = in.readLine()) != null) {
                    text.append(line);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        String result = text.toString();
        int intResult;
        // Empty content gives 0; any other text goes to Integer.parseInt, which throws
        // NumberFormatException if it is not a plain integer.
        if(result.length()>0){
            intResult = Integer.parseInt(result);
        }else {
            intResult = 0;
        }
        return intResult;
    }
    public static void writeFile(String filename, int increment, Context context){
        // Write
        File file = new File(context.getApplicationContext().getCacheDir(), filename);
        try {
            // The count is read before the PrintWriter opens the file, because opening it
            // truncates the file and a later read would see nothing.
            int count = readFile(filename, context);
            PrintWriter out = new PrintWriter(file.getAbsoluteFile());
            int total;
            // A stored value of 0 or below is replaced rather than added to. With 4 stored and
            // increment 1, the file becomes 5.
            if(count>0){
                total = count+increment;
            }else{
                total = increment;
            }
            try {
                out.print(total);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Tap state of the record button: 0 is idle, 1 is recording, and 2 is playing sounds until the
     * completion chain sets it back to 0.
     */
    int clicked = 0;

    /**
     * Wall-clock milliseconds of the first and second taps; their difference sets how many sounds
     * play.
     */
    long start = 0;
    long end = 0;

    /**
     * Pool of raw sound resources; Random.nextInt(sounds.length) picks each played sound evenly
     * from all entries.
     */
    static int[] sounds = {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5,
            R.raw.sound6, R.raw.sound7, R.raw.sound8, R.raw.sound9, R.raw.sound10,
            R.raw.sound11, R.raw.sound12, R.raw.sound13, R.raw.sound14, R.raw.sound15,
            R.raw.sound16, R.raw.sound17, R.raw.sound18, R.raw.sound19,
            R.raw.sound20, R.raw.sound21, R.raw.sound22, R.raw.sound23, R.raw.sound24};


    ImageButton recordButton;

    WebView equalizerGif;

    ImageView appName;

    TextView tip;

    MediaPlayer mp;

    /**
     * index counts the sounds already played in the current chain, and rand holds the last chosen
     * position in sounds; the completion listener shares both.
     */
    int index;
    int rand;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        recordButton = findViewById(R.id.recordButton);
        recordButton.setOnClickListener(this);

        equalizerGif = findViewById(R.id.equalizer);
        // Transparent, so the layout shows behind the animation.
        equalizerGif.setBackgroundColor(Color.TRANSPARENT);
        equalizerGif.loadUrl("file:///android_asset/gif.html");

        appName = findViewById(R.id.appName);
        Typeface customTypeface = Typeface.createFromAsset(getAssets(),custom_font);

        tip = findViewById(R.id.tip);
        tip.setTypeface(customTypeface);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        YandexMetrica.activate(getApplicationContext(), "YOUR_YANDEX_METRICA_API_KEY");
        YandexMetrica.enableActivityAutoTracking(getApplication());

        String appKey = "YOUR_APPODEAL_APP_KEY";
        Appodeal.initialize(this, appKey, 7);
        Appodeal.show(this, 8);
    }

    @Override
    public void onResume() {
        super.onResume();
        Appodeal.onResume(this, 4);
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.recordButton:
                if(clicked==0){
                    // First tap: plays the record sound once, releases the player when it
                    // finishes, and switches the screen to its recording look.
                    mp = MediaPlayer.create(getApplicationContext(), R.raw.record);
                    mp.setLooping(false);
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    recordButton.setImageResource(R.drawable.button_press);
                    equalizerGif.setVisibility(View.VISIBLE);
                    appName.setVisibility(View.INVISIBLE);
                    tip.setText(R.string.secondTip);
                    start = System.currentTimeMillis();
                    clicked = 1;
                }else if(clicked==1){
                    // The count is raised here, before playback, so the value read when the chain
                    // ends already includes this translation; the first translation reads 1.
                    writeFile("launchCount.dat", 1, this);
                    recordButton.setImageResource(R.drawable.button);
                    // Stays disabled until the reset runnable at the end of the chain turns it
                    // back on, so taps during playback are ignored.
                    recordButton.setEnabled(false);
                    tip.setText(R.string.thirdTip);
                    clicked = 2;
                    end = System.currentTimeMillis();
                    // Number of sounds to play depends on how long the recording lasted
                    long traceTime = (end - start)/1000;
                    // Seconds are truncated, then mapped to 1 to 5 sounds: under 1 s gives 1,
                    // exactly 1 s stays 1, 2 to 10 s are halved (7 s gives 3, 10 s gives 5), and
                    // over 10 s gives 5.
                    if(traceTime<1){traceTime = 1;}
                    if(traceTime>1 && traceTime<=10){traceTime = traceTime/2;}
                    if(traceTime>10){traceTime = 5;}
                    final long count = traceTime;
                    index = 0;
                    // Starts the first sound of the chain; the listener below plays the rest.
                    rand = new Random().nextInt(sounds.length);
                    mp = MediaPlayer.create(getApplicationContext(), sounds[rand]);
                    mp.setLooping(false);
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // With count 3, index goes 0, 1, 2, so three sounds play in total
                            // before the else branch runs.
                            if(index< count-1){
                                index++;
                                rand = new Random().nextInt(sounds.length);
                                mp.release();
                                mp = MediaPlayer.create(getApplicationContext(), sounds[rand]);
                                mp.start();
                                // The same listener is attached to each new player, so index keeps
                                // counting across the whole chain.
                                mp.setOnCompletionListener(this);
                            }else{
                                mp.release();
                                final Handler handler = new Handler();
                                try {
                                    int counter = readFile("launchCount.dat", mainActivity.this);
                                    // In the ad branches clicked returns to 0 only after 2000 ms,
                                    // while the screen reset below runs after 1000 ms; for that
                                    // second the button is enabled but a tap matches neither state
                                    // and does nothing.
                                    if(counter == 1){
                                        YandexMetrica.reportEvent("First translate");

                                        Appodeal.show(mainActivity.this, 1);
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                clicked=0;
                                            }
                                        }, 2000);
                                    }else if(counter == 3){
                                        YandexMetrica.reportEvent("Third translate");

                                        Appodeal.show(mainActivity.this, 2);
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                clicked=0;
                                            }
                                        }, 2000);
                                    }else if(counter%10==0 && !readCache("getRating.dat", mainActivity.this)){
                                        YandexMetrica.reportEvent("Tenth translate");
                                        if(!readCache("getRating.dat", mainActivity.this)){
                                            Intent intent = new Intent(mainActivity.this, ratingActivity.class);
                                            startActivity(intent);
                                            clicked = 0;
                                        }else {
                                            Appodeal.show(mainActivity.this, 2);
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    clicked=0;
                                                }
                                            }, 2000);
                                        }
                                    }else{
                                        // Any other count resets the state at once.
                                        clicked = 0;
                                    }
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }

                                // Runs in every outcome and restores the idle look one second
                                // after the last sound ends.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        equalizerGif.setVisibility(View.INVISIBLE);
                                        appName.setVisibility(View.VISIBLE);
                                        tip.setText(R.string.firstTip);
                                        recordButton.setEnabled(true);
                                    }
                                }, 1000);
                            }
                        }
                    });
                }
                break;
        }
    }
}
