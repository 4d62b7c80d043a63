/*
 * Shows the rating screen that mainActivity opens on every tenth translation. Any star choice
 * creates the getRating.dat marker in the cache directory through saveCache, and mainActivity
 * checks for it with readCache so it stops opening this screen. Four or five stars also open the
 * store page for this package, while two or three stars show a thanks text and disable every star
 * button. The remaining button brings the existing mainActivity back to the front.
 */
package ru.dortator.zombietranslator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.io.IOException;

public class ratingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The same typeface asset as mainActivity, applied to both text views in onCreate.
     */
    String custom_font = "Docker_One.ttf";

    /**
     * Creates an empty marker file only if it is absent; rating again leaves the existing file as
     * it is, and only its presence matters to mainActivity.readCache.
     */
    public void saveCache(String filename, Context context){
        File getRating = new File(context.getApplicationContext().getCacheDir(), filename);
        try {
            if(!getRating.exists()){
                getRating.createNewFile();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    ImageButton fiveStar;
    ImageButton fourStar;
    ImageButton threeStar;
    ImageButton twoStar;
    ImageButton moreTranslate;

    TextView moreText;
    TextView rateUs;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating);

        Typeface customTypeface = Typeface.createFromAsset(getAssets(),custom_font);
        moreText = findViewById(R.id.moreText);
        rateUs = findViewById(R.id.rateUs);
        moreText.setTypeface(customTypeface);
        rateUs.setTypeface(customTypeface);

        fiveStar = findViewById(R.id.fiveStar);
        fiveStar.setOnClickListener(this);

        fourStar = findViewById(R.id.fourStar);
        fourStar.setOnClickListener(this);

        threeStar = findViewById(R.id.threeStar);
        threeStar.setOnClickListener(this);

        twoStar = findViewById(R.id.twoStar);
        twoStar.setOnClickListener(this);

        moreTranslate = findViewById(R.id.moreTranslate);
        moreTranslate.setOnClickListener(this);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Activates Metrica but, unlike mainActivity, does not turn on activity auto-tracking.
        YandexMetrica.activate(getApplicationContext(), "YOUR_YANDEX_METRICA_API_KEY");

        String appKey = "YOUR_APPODEAL_APP_KEY";
        Appodeal.initialize(this, appKey, 4);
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
            case R.id.fiveStar:
            case R.id.fourStar:
                // Four and five stars share one branch: the event is reported, the marker is
                // saved, and then the store page for this app's package opens in whatever app
                // handles ACTION_VIEW.
                YandexMetrica.reportEvent("4 and 5 stars");
                saveCache("getRating.dat", this);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(browserIntent);
                break;
            case R.id.threeStar:
            case R.id.twoStar:
                // Low ratings stay on this screen; disabling the star buttons blocks a second
                // rating and leaves only moreTranslate active.
                YandexMetrica.reportEvent("2 and 3 stars");
                saveCache("getRating.dat", this);
                rateUs.setText(R.string.rateThx);
                fiveStar.setEnabled(false);
                fourStar.setEnabled(false);
                threeStar.setEnabled(false);
                twoStar.setEnabled(false);
                break;
            case R.id.moreTranslate:
                // Returns to the mainActivity that opened this screen, closing this one.
                Intent intent = new Intent(this, mainActivity.class);
                // SINGLE_TOP hands the intent to the existing instance instead of recreating it,
                // so its fields, such as clicked already reset to 0, are kept.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }
    }
}
