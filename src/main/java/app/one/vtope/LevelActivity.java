/*
 * Lets the user pick a YouTube video, checks it through the YouTube Data API, and, once the video
 * is public and long enough, lets the user spend a coin balance kept on the device to place an
 * order with a remote server. The balance is stored encoded in SharedPreferences, decoded through
 * DecodeInt before every use and written back by storeAkcha; rewarded ads add to it and accepted
 * orders take from it. Control runs from the save button to saveActivity, which hands the lookup
 * to a worker thread and is called again on the UI thread with the result. The order buttons then
 * call postServer, whose worker thread reports back to the UI thread, and only an HTTP 200 reply
 * runs the runnable from orderAdded. Fields such as videoIdd, video, lookedUpId, launched, cursor
 * and prefs carry state between these steps.
 */
package app.one.vtope;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.example.android.trivialdrivesample.util.IabBroadcastReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * Receives the rewarded-video callbacks itself, so loading an ad from DialogVideo ends in
 * onRewardedVideoAdLoaded and onRewarded below; the broadcast listener method is empty.
 */
public class LevelActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener, RewardedVideoAdListener {
    Button saveButton;
    ImageView searchButton;
    ImageView titleImage;
    TextView titleText;
    TextView linkText;
    TextView errorText;
    EditText searchEdit;
    Cursor cursor;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    AdRequest adRequest;
    String videoTitle;
    AlertDialog statDialog;
    AlertDialog bonusDialog;
    SoundPlayer soundPlayer;
    /**
     * saveActivity accepts a video only if this text contains the privacy status from the API, so
     * "public" passes while "private" or "unlisted" do not.
     */
    String expectedPrivacy = "public";
    /**
     * The starting value is replaced by the API result in saveActivity before it is compared.
     */
    String privacyStatus = "lolo";
    String savedBalance;
    /**
     * Refreshed by the order buttons and by saveActivity; deductBalance, addBalance and postServer
     * use their own local variables with the same name instead of this field.
     */
    String balance = "0";
    int posColumn;
    Video video;
    DBSDL dbHelper;
    Toaster toaster;
    String[] errorStrings;
    String[] bonusStrings;
    String[] marketStrings;
    private static final String BLOCK_ID = "YOUR_BLOCK_ID";
    int responseCode;
    HttpURLConnection connection;
    String duration;
    int durationSeconds;
    private RewardedVideoAd rewardedVideoAd;
    Button button5;
    Button button10;
    Button button20;
    Button button30;
    /**
     * Each price is held as bytes that must form a decimal integer once turned into a String,
     * because every use is Integer.valueOf(new String(cost)); a non-numeric array would throw when
     * parsed.
     */
    byte[] cost5 = new byte[]{53, 48};
    byte[] cost10 = new byte[]{49, 48, 48};
    byte[] cost20 = new byte[]{50, 48, 48};
    byte[] cost30 = new byte[]{51, 48, 48};
    /**
     * Credited by onRewarded through addBalance, parsed the same way as the prices.
     */
    byte[] rewardAmount = new byte[]{50, 48};
    /**
     * Both arrays are only turned into Strings, the key in onCreate and the endpoint path in
     * postServer.
     */
    byte[] apiKeyBytes = new byte[]{};
    byte[] endpointBytes = new byte[]{};
    /**
     * Order quantities sent as the koll parameter; each button pairs one count with the matching
     * cost array.
     */
    int count5 = 5;
    int count10 = 10;
    int count20 = 20;
    int count30 = 30;
    LinearLayout linerOne;
    LinearLayout linerTwo;
    /**
     * Row count of the cursor taken once in onCreate; orderAdded walks only this many rows, so
     * rows added later in this activity's life are not counted.
     */
    int recordCount = 0;
    /**
     * Makes saveActivity swap the panels only the first time a video is accepted; orderAdded
     * resets it.
     */
    boolean launched = false;
    Button menuButton;
    Button moneyButton;
    String apiKey;
    String searchQuery;
    /**
     * Id parsed from the typed or saved link by DecodeInt.idYoutube; the lookup, the thumbnails,
     * the order URL and the database record all use it.
     */
    String videoIdd = null;
    /**
     * Id whose background lookup has just finished; saveActivity compares videoIdd with it to
     * choose between starting a lookup and reading the fetched video.
     */
    String lookedUpId;

    /**
     * Request, response and item list are written by youtubeId on the worker thread and read only
     * there.
     */
    YouTube.Videos.List videosRequest = null;
    VideoListResponse listResponse = null;
    List<Video> videos;
    /**
     * Index 1 colours error text and index 3 colours success text in saveActivity.
     */
    int colors [] = {0xFF212121, 0xFFC62828, 0xFF757575, 0xFF2E7D32};

    SharedPreferences prefs;
    /**
     * Sets up preferences, strings, the database cursor, the views and the ads, wires all click
     * handlers, and shows the stored balance; it does not start a video lookup itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.content.SharedPreferences prefDisplay = this.getSharedPreferences("Pref_display", Activity.MODE_PRIVATE);
        // Keeps the screen on unless a false value is stored under this key in "Pref_display".
        boolean display = prefDisplay.getBoolean("true", true);
        // Must run before setContentView below, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (display) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Bold.ttf");
        // The last saved link; it is shown as the hint and used whenever the edit box is empty.
        searchQuery = Prefence.getPrefString(LevelActivity.this, "Pref_edit", "search", "");
        toaster = new Toaster(this);
        soundPlayer = new SoundPlayer(this);
        apiKey = new String(apiKeyBytes);
        android.content.SharedPreferences prefLang = this.getSharedPreferences("Pref_lang", Activity.MODE_PRIVATE);
        int lang = prefLang.getInt("lang", 0);
        // A stored value of 0 selects the arrays named for Russian, any other value the English
        // ones; later code picks texts by index, so both sets need the same order and errorStrings
        // needs at least 22 entries, since onRewarded reads index 21.
        if (lang == 0) {
            errorStrings = getResources().getStringArray(R.array.ERROR);
            bonusStrings = getResources().getStringArray(R.array.BONUS_RUS);
            marketStrings = getResources().getStringArray(R.array.market_rus);
        } else {
            errorStrings = getResources().getStringArray(R.array.ERROR_ENG);
            bonusStrings = getResources().getStringArray(R.array.BONUS_ENG);
            marketStrings = getResources().getStringArray(R.array.market_eng);
        }
        setContentView(R.layout.activity_edit);
        dbHelper = new DBSDL(this);
        dbHelper.open();
        // This cursor stays open while the activity lives; dialogS and orderAdded move it by
        // position, and the menu button and onDestroy close it.
        cursor = dbHelper.getAllData();
        if (cursor != null) {
            recordCount = cursor.getCount();
        }
        saveButton = (Button) findViewById(R.id.save);
        titleImage = (ImageView) findViewById(R.id.imageTitle);
        titleText = (TextView) findViewById(R.id.textTitle);
        linkText = (TextView) findViewById(R.id.linkText);
        errorText = (TextView) findViewById(R.id.textError);
        searchEdit = (EditText) findViewById(R.id.editSearch);
        searchButton = (ImageView) findViewById(R.id.buttSearch);
        menuButton = (Button) findViewById(R.id.menu);
        button5 = (Button) findViewById(R.id.butt_5);
        button10 = (Button) findViewById(R.id.butt_10);
        button20 = (Button) findViewById(R.id.butt_20);
        button30 = (Button) findViewById(R.id.butt_30);
        linerOne = (LinearLayout) findViewById(R.id.liner_1);
        linerTwo = (LinearLayout) findViewById(R.id.liner_2);
        // The order panel starts hidden and is shown by saveActivity once a video passes the
        // checks.
        linerTwo.setVisibility(1);
        linerTwo.setVisibility(View.GONE);
        linerTwo.setVisibility(View.INVISIBLE);
        button5.setText(errorStrings[17]);
        button10.setText(errorStrings[18]);
        button20.setText(errorStrings[19]);
        button30.setText(errorStrings[20]);
        errorText.setText("");
        moneyButton = (Button) findViewById(R.id.money);
        searchEdit.setHint(searchQuery);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the cursor and the database before leaving, so nothing stays open after
                // finish.
                if (cursor != null) {
                    cursor.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
                finish();
            }
        });
        moneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPok();
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The balance lives encoded under "akcha"; any decode or parse failure is caught and shown
        // as errorStrings[15] with the exception.
        prefs = getSharedPreferences("Pref_akcha", Context.MODE_PRIVATE);
        try {
            savedBalance = prefs.getString("akcha", "");
            String balance = DecodeInt.decode(savedBalance.getBytes(), "");
            moneyButton.setText("" + Integer.valueOf(balance));
        } catch (Exception e) {
            toaster.popToast(errorStrings[15] + " " + e);
            moneyButton.setText("Hacker");
        }
        saveButton.setText(errorStrings[7]);
        linkText.setText(errorStrings[11]);
        // Typed text takes precedence over the saved link; a parse error only shows a toast here,
        // whereas saveActivity restarts the activity on the same error.
        if (!searchEdit.getText().toString().equals("")) {
            String searched = searchEdit.getText().toString();
            try {
                videoIdd = DecodeInt.idYoutube(searched);
            } catch (Exception e) {
                e.printStackTrace();
                toaster.popToast("" + e);
            }
        } else {
            try {
                videoIdd = DecodeInt.idYoutube(searchQuery);
            } catch (Exception e) {
                e.printStackTrace();
                toaster.popToast("" + e);
            }
        }
        // Loads the id text into the search button with a circular crop; saveActivity loads it
        // again after a successful lookup.
        Glide.with(LevelActivity.this).
                load("" + videoIdd + "").apply(RequestOptions.circleCropTransform()).into(searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogS();
                soundPlayer.clic();
            }
        });
        // Each of the four order buttons follows the same steps: it re-reads the stored balance
        // rather than trusting the button text, and with a balance of 75 against a price of 60 it
        // proceeds, while against a price of 90 it shows errorStrings[14] with the price and opens
        // the bonus dialog.
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedBalance = prefs.getString("akcha", "");
                balance = DecodeInt.decode(savedBalance.getBytes(), "");
                if (Integer.valueOf(balance) >= Integer.valueOf(new String(cost5))) {
                    if (!searchEdit.getText().toString().equals("")) {
                        String searched = searchEdit.getText().toString();
                        // Stores typed text as the new saved link and clears the box, so the hint
                        // shows what was saved.
                        Prefence.editPrefString(LevelActivity.this, "Pref_edit", "search", searched);
                        searchQuery = Prefence.getPrefString(LevelActivity.this, "Pref_edit", "search", "");
                        searchEdit.getText().clear();
                        searchEdit.setHint(searchQuery);
                    }
                    // All four buttons stop responding so that only one order is in flight; they
                    // stay that way until the reply finishes or restarts the activity.
                    button5.setClickable(false);
                    button10.setClickable(false);
                    button20.setClickable(false);
                    button30.setClickable(false);
                    // The cost is charged only when the server answers HTTP 200, because
                    // orderAdded merely builds the runnable that postServer runs then.
                    postServer(videoIdd, count5, orderAdded(cost5));
                } else {
                    toaster.popToast(errorStrings[14] + " " + new String(cost5));
                    dialogPok();
                }
            }
        });
        // Same flow as button5, with count10 and cost10.
        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedBalance = prefs.getString("akcha", "");
                balance = DecodeInt.decode(savedBalance.getBytes(), "");
                if (Integer.valueOf(balance) >= Integer.valueOf(new String(cost10))) {
                    if (!searchEdit.getText().toString().equals("")) {
                        String searched = searchEdit.getText().toString();
                        Prefence.editPrefString(LevelActivity.this, "Pref_edit", "search", searched);
                        searchQuery = Prefence.getPrefString(LevelActivity.this, "Pref_edit", "search", "");
                        searchEdit.getText().clear();
                        searchEdit.setHint(searchQuery);
                    }
                    button5.setClickable(false);
                    button10.setClickable(false);
                    button20.setClickable(false);
                    button30.setClickable(false);
                    postServer(videoIdd, count10, orderAdded(cost10));
                } else {
                    toaster.popToast(errorStrings[14] + " " + new String(cost10));
                    dialogPok();
                }
            }
        });
        // Same flow as button5, with count20 and cost20.
        button20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedBalance = prefs.getString("akcha", "");
                balance = DecodeInt.decode(savedBalance.getBytes(), "");
                if (Integer.valueOf(balance) >= Integer.valueOf(new String(cost20))) {
                    if (!searchEdit.getText().toString().equals("")) {
                        String searched = searchEdit.getText().toString();
                        Prefence.editPrefString(LevelActivity.this, "Pref_edit", "search", searched);
                        searchQuery = Prefence.getPrefString(LevelActivity.this, "Pref_edit", "search", "");
                        searchEdit.getText().clear();
                        searchEdit.setHint(searchQuery);
                    }
                    button5.setClickable(false);
                    button10.setClickable(false);
                    button20.setClickable(false);
                    button30.setClickable(false);
                    postServer(videoIdd, count20, orderAdded(cost20));
                } else {
                    toaster.popToast(errorStrings[14] + " " + new String(cost20));
                    dialogPok();
                }
            }
        });
        // Same flow as button5, with count30 and cost30.
        button30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedBalance = prefs.getString("akcha", "");
                balance = DecodeInt.decode(savedBalance.getBytes(), "");
                if (Integer.valueOf(balance) >= Integer.valueOf(new String(cost30))) {
                    if (!searchEdit.getText().toString().equals("")) {
                        String searched = searchEdit.getText().toString();
                        Prefence.editPrefString(LevelActivity.this, "Pref_edit", "search", searched);
                        searchQuery = Prefence.getPrefString(LevelActivity.this, "Pref_edit", "search", "");
                        searchEdit.getText().clear();
                        searchEdit.setHint(searchQuery);
                    }
                    button5.setClickable(false);
                    button10.setClickable(false);
                    button20.setClickable(false);
                    button30.setClickable(false);
                    postServer(videoIdd, count30, orderAdded(cost30));
                } else {
                    toaster.popToast(errorStrings[14] + " " + new String(cost30));
                    dialogPok();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.clic();
                // Starts the two-pass lookup in saveActivity; the result arrives later through
                // runOnUiThread.
                saveActivity();
            }
        });
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The banner loads at once, while the interstitial is only configured here and is loaded
        // by displayInterstitial; rewarded-ad events come back to this activity.
        mAdView = (AdView) this.findViewById(R.id.banner_view);
        mAdView.setBlockId(Media.bannerBlockId);
        mAdView.setAdSize(AdSize.BANNER_320x50);
        adRequest = new AdRequest.Builder().build();
        mAdView.setAdEventListener(new AdEventListener.SimpleAdEventListener() {
            @Override
            public void onAdLoaded() {
            }
        });
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setBlockId(Media.interstitialBlockId);
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);

    }
    @Override
    public void receivedBroadcast() {
    }
    /**
     * Releases the cursor and the database when the activity is destroyed, including after restart
     * or the switch to GameActivity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        finish();
    }
    /**
     * Encodes the new balance with DecodeInt.encode and saves it with commit, which writes
     * synchronously, so the read that follows in deductBalance or addBalance already sees the new
     * value.
     */
    private void storeAkcha(String newBalance) {
        try {
            byte[] newAkcha = DecodeInt.encode(newBalance, "");
            prefs = getSharedPreferences("Pref_akcha", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("akcha", new String(newAkcha));
            editor.commit();
        } catch (Exception e) {
            toaster.popToast(errorStrings[15] + " " + e);
            moneyButton.setText("Hacker");
        }
    }
    /**
     * Reads, decodes, subtracts, stores and then reads back, so the returned number is the one
     * that was saved: a stored 120 with a price of 45 saves and returns 75. There is no floor
     * here, because the click handlers check the balance before the order is sent.
     */
    private int deductBalance(byte[] cost) {
        String balance = "0";
        try {
            savedBalance = prefs.getString("akcha", "");
            balance = DecodeInt.decode(savedBalance.getBytes(), "");
            String newBalance = String.valueOf(Integer.valueOf(balance) - Integer.valueOf(new String(cost)));
            storeAkcha(newBalance);
            savedBalance = prefs.getString("akcha", "");
            balance = DecodeInt.decode(savedBalance.getBytes(), "");
        } catch (Exception e) {
            moneyButton.setText("Hacker");
            toaster.popToast(errorStrings[15] + " " + e);
        }
        // On a caught error this returns the last value decoded, or "0" if decoding failed at the
        // first step.
        return Integer.valueOf(balance);
    }
    /**
     * Mirrors deductBalance but adds: a stored 30 plus a reward of 15 saves and returns 45.
     */
    private int addBalance(byte[] reward) {
        String balance = "0";
        try {
            savedBalance = prefs.getString("akcha", "");
            balance = DecodeInt.decode(savedBalance.getBytes(), "");
            String newBalance = String.valueOf(Integer.valueOf(balance) + Integer.valueOf(new String(reward)));
            storeAkcha(newBalance);
            savedBalance = prefs.getString("akcha", "");
            balance = DecodeInt.decode(savedBalance.getBytes(), "");
        } catch (Exception e) {
            toaster.popToast(errorStrings[15] + " " + e);
            moneyButton.setText("Hacker");
        }
        return Integer.valueOf(balance);
    }
    /**
     * Builds the bonus list from bonusStrings: row 0 opens the watch-ad dialog titled
     * marketStrings[1], row 1 only shows a toast, and any row closes the list.
     */
    public void dialogPok() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LevelActivity.this);
        RelativeLayout dialogLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_bonus, null);
        Button cancel = (Button) dialogLayout.findViewById(R.id.close);
        TextView title = (TextView) dialogLayout.findViewById(R.id.title);
        ListView listView = (ListView) dialogLayout.findViewById(R.id.bonus);
        final BonusAdapter adapter = new BonusAdapter(LevelActivity.this, bonusStrings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0) {
                    DialogVideo dialogVideo = new DialogVideo(LevelActivity.this);
                    dialogVideo.setTitle(marketStrings[1]);
                    dialogVideo.show();
                }
                if(position == 1) {
                    toaster.popBurntToast("No purchase");
                }
                bonusDialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bonusDialog.cancel();
            }
        });
        builder.setView(dialogLayout);
        // dialogPok and dialogS both store their dialog in bonusDialog, so each listener closes
        // whichever of them was opened last.
        bonusDialog = builder.create();
        bonusDialog.show();
    }
    /**
     * Lists the stored records with SAdapterL; a tap saves the record's "pos" value as the link
     * and runs the lookup at once.
     */
    public void dialogS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LevelActivity.this);
        RelativeLayout dialogLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_seting, null);
        Button cancel = (Button) dialogLayout.findViewById(R.id.close);
        ListView listView = (ListView) dialogLayout.findViewById(R.id.seting);
        final SAdapterL adapter = new SAdapterL(LevelActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Treats the list position as the row of the activity's own cursor, so the adapter
                // has to list records in the order getAllData returned them.
                cursor.moveToPosition(position);
                posColumn = cursor.getColumnIndex("pos");
                String search = cursor.getString(posColumn);
                String set = "" + search;
                Prefence.editPrefString(LevelActivity.this, "Pref_edit", "search", set);
                searchQuery = Prefence.getPrefString(LevelActivity.this, "Pref_edit", "search", "");
                searchEdit.setHint("" + search);
                bonusDialog.cancel();
                // If the edit box still holds text, saveActivity looks up that text rather than
                // the record just chosen.
                saveActivity();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bonusDialog.cancel();
            }
        });
        builder.setView(dialogLayout);
        bonusDialog = builder.create();
        bonusDialog.show();
    }
    /**
     * Help dialog showing errorStrings[9]; onClicVopros opens it and ignores any exception.
     */
    public void dialogStat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LevelActivity.this);
        RelativeLayout dialogLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_stat, null);
        Button cancel = (Button) dialogLayout.findViewById(R.id.cancel);
        TextView post = (TextView) dialogLayout.findViewById(R.id.post);
        post.setText(errorStrings[9]);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statDialog.cancel();
            }
        });
        builder.setView(dialogLayout);
        statDialog = builder.create();
        statDialog.show();
    }
    /**
     * Replaces this instance with a fresh one, so launched, lookedUpId, video and the button
     * states all start over; every lookup or server failure recovers this way.
     */
    public void restart() {
        finish();
        Intent intent = new Intent(LevelActivity.this, LevelActivity.class);
        startActivity(intent);
    }
    /**
     * Sets a listener that shows the interstitial as soon as it loads, then starts the load; each
     * call replaces the previous listener.
     */
    public void displayInterstitial() {
        mInterstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {
            @Override
            public void onInterstitialLoaded() {
                mInterstitialAd.show();
            }
        });
        mInterstitialAd.loadAd(adRequest);
    }
    public void onClicVopros(View view) {
        try {
            dialogStat();
        } catch (Exception e) {
        }
    }
    /**
     * Blocking network call, reached only from the worker thread started in saveActivity. The
     * field mask narrows the response to id, privacy status, title, default thumbnail URL and
     * duration.
     */
    public Video youtubeId(String videoId) {
        HttpRequestInitializer httpRequestInitializer = new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) {
            }
        };
        YouTube youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), httpRequestInitializer)
                .setApplicationName("video-test")
                .setRootUrl(Media.youtubeRootUrl)
                .build();
        try {
            videosRequest = youtube.videos().list("id,status,snippet,statistics,contentDetails");
            videosRequest.setFields("items(id,status/privacyStatus,snippet(title,thumbnails/default/url),contentDetails/duration)");
        } catch (IOException e) {
            e.printStackTrace();
            restart();
            toaster.popToast(errorStrings[4]);
        }
        videosRequest.setId(videoId);
        videosRequest.setKey(apiKey);
        // Cleared first, so a failed request or an empty item list (next() throws
        // NoSuchElementException, caught below) leaves null rather than an earlier video.
        video = null;
        try {
            listResponse = videosRequest.execute();
            videos = listResponse.getItems();
            Iterator<Video> iteratorVideoResults = videos.iterator();
            video = iteratorVideoResults.next();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return video;
    }

    /**
     * Runs in two passes. Pass one parses the link, finds videoIdd different from lookedUpId,
     * starts the lookup thread and returns. Pass two, called on the UI thread with lookedUpId set
     * to that id, finds them equal and reads the fetched video. If the edit text changed in
     * between, the ids differ and a fresh lookup starts instead of using the result for the old
     * link.
     */
    public void saveActivity() {
        if (!searchEdit.getText().toString().equals("")) {
            String searched = searchEdit.getText().toString();
            try {
                videoIdd = DecodeInt.idYoutube(searched);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
                toaster.popToast(errorStrings[4]);
            }
        } else {
            try {
                videoIdd = DecodeInt.idYoutube(searchQuery);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
                toaster.popToast(errorStrings[4]);
            }
        }
        // A null id means neither text could be parsed, so the activity restarts with
        // errorStrings[4].
        if (videoIdd == null) {
            restart();
            toaster.popToast(errorStrings[4]);
            return;
        }
        if (!videoIdd.equals(lookedUpId)) {
            //видео ищется не на главном потоке; с ответом главный поток снова приходит сюда
            final String lookupId = videoIdd;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    youtubeId(lookupId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply may arrive after the activity was finished or restarted;
                            // returning here keeps it from updating views of an activity that is
                            // gone.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            lookedUpId = lookupId;
                            saveActivity();
                        }
                    });
                }
            }).start();
            return;
        }
        // Cleared so that the next press looks the video up again, even when the id is the same.
        lookedUpId = null;
        try {
            // A null video or any missing part of the response throws here and goes to the restart
            // path.
            duration = video.getContentDetails().getDuration();
            privacyStatus = video.getStatus().getPrivacyStatus();
            durationSeconds = DecodeInt.parseDuration(duration);
            videoTitle = video.getSnippet().getTitle();
        } catch (Exception e) {
            e.printStackTrace();
            restart();
            toaster.popToast(errorStrings[4]);
            return;
        }
        Toast.makeText(this, "" + durationSeconds, Toast.LENGTH_LONG);
        Glide.with(LevelActivity.this).
                load("" + videoIdd + "").apply(RequestOptions.circleCropTransform()).into(searchButton);
        // Two gates: the privacy status must match, and the parsed duration must be at least 45; a
        // value of 60 passes, a value of 30 shows errorStrings[5].
        if (expectedPrivacy.contains(privacyStatus)) {
            if (durationSeconds >= 45) {
                titleText.setBackgroundColor(Color.parseColor("#FFE082"));
                Glide.with(LevelActivity.this).
                        load("" + videoIdd + "").into(titleImage);
                titleText.setText(videoTitle);
                errorText.setText("");
                errorText.setTextColor(colors[3]);
                saveButton.setBackgroundResource(R.drawable.btn_start3);
                saveButton.setText(errorStrings[6]);
                // Locks the link once the video is accepted, so the order buttons act on the
                // checked id.
                searchEdit.setEnabled(false);
                try {
                    savedBalance = prefs.getString("akcha", "");
                    balance = DecodeInt.decode(savedBalance.getBytes(), "");
                } catch (Exception e) {
                    toaster.popToast(errorStrings[15]);
                    moneyButton.setText("Hacker");
                }
                // On first acceptance this hides panel one and shows the order buttons; later
                // acceptances leave the panels as they are.
                if (launched) {
                    return;
                } else {
                    launched = true;
                    linerTwo.setVisibility(1);
                    linerTwo.setVisibility(View.GONE);
                    linerTwo.setVisibility(View.VISIBLE);
                    linerOne.setVisibility(1);
                    linerOne.setVisibility(View.GONE);
                    linerOne.setVisibility(View.INVISIBLE);
                }
            } else {
                toaster.popToast(errorStrings[5]);
                errorText.setText(errorStrings[5]);
                errorText.setTextColor(colors[1]);
            }
        } else {
            // A status other than public is reported with errorStrings[4], and the panels stay as
            // they were.
            toaster.popToast(errorStrings[4]);
            errorText.setText(errorStrings[4]);
            errorText.setTextColor(colors[1]);
        }

    }
    @Override
    public void onRewardedVideoStarted() {}
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {}
    /**
     * Plays the rewarded ad as soon as it loads, so tapping OK in DialogVideo leads straight to
     * playback.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        rewardedVideoAd.show();
    }
    @Override
    public void onRewardedVideoAdOpened() {}
    @Override
    public void onRewardedVideoCompleted() {}
    @Override
    public void onRewardedVideoAdLeftApplication() {}
    @Override
    public void onRewardedVideoAdClosed() {}
    /**
     * Credits rewardAmount through addBalance, shows the saved total on the money button and plays
     * the coin sound.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        toaster.popBurntToast(errorStrings[21]);
        moneyButton.setText("" + addBalance(rewardAmount));
        soundPlayer.mone();
    }
    //what an order does once the server has taken it
    private Runnable orderAdded(final byte[] cost) {
        // Runs on the UI thread after an HTTP 200 reply. It charges the cost, adds videoIdd to the
        // database unless some stored "pos" already contains it, shows errorStrings[3] and
        // switches to GameActivity.
        return new Runnable() {
            @Override
            public void run() {
                moneyButton.setText("" + deductBalance(cost));
                // An id is added only when the last row is reached without a match; with three
                // rows and no match, the add happens at i == 2.
                for (int i = 0; i < recordCount; i++) {
                    cursor.moveToPosition(i);
                    int posColumn = cursor.getColumnIndex("pos");
                    if (cursor.getString(posColumn).contains(videoIdd)) {
                        break;
                    } else if (i == (recordCount - 1)) {
                        dbHelper.addRec("" + videoIdd, 0);
                    }
                }
                // With an empty cursor the loop body never runs, so this branch adds the first
                // record.
                if (recordCount == 0) {
                    dbHelper.addRec("" + videoIdd, 0);
                }
                toaster.popToast(errorStrings[3]);
                launched = false;
                // Starts GameActivity and finishes this activity after a 600 ms delay on the main
                // looper.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        startActivity(new Intent(LevelActivity.this, GameActivity.class));
                        overridePendingTransition(R.anim.activ, 0);
                        finish();
                    }
                }, 600);
            }
        };
    }
    /**
     * Shows the current balance, builds the order URL and sends it on a worker thread; the
     * UI-thread callback decides whether onAdded runs.
     */
    public void postServer(String videoId, int count, final Runnable onAdded) {
        String balance = "0";
        try {
            savedBalance = prefs.getString("akcha", "");
            balance = DecodeInt.decode(savedBalance.getBytes(), "");
            moneyButton.setText("" + Integer.valueOf(balance));
        } catch (Exception e) {
            toaster.popToast(errorStrings[15] + " " + e);
            moneyButton.setText("Hacker");
        }
        String endpoint = new String(endpointBytes);
        // Parameters travel in the query string of a POST that has no body, and summa is the
        // balance before the charge: id X, count 10 and balance 120 give
        // "...?action=insert&link=X&koll=10&count=0&summa=120".
        final String requestUrl = Media.baseUrl + "/" + endpoint + "?action=insert&link=" + videoId + "&koll=" + count + "&count=0&summa=" + Integer.valueOf(balance);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(requestUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    connection.connect();
                    // The field is set only if the request completes; after an exception it keeps
                    // its previous value, which is 0 in a fresh instance, so the failure branch
                    // runs.
                    responseCode = connection.getResponseCode();
                } catch (Exception e) {
                } finally {
                    connection.disconnect();
                }
                //заказ засчитывается, только когда сервер его принял
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Only 200 counts as accepted; any other code, such as 201 or 500,
                        // restarts the activity with errorStrings[13] and charges nothing.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            onAdded.run();
                        } else {
                            restart();
                            toaster.popToast(errorStrings[13]);
                        }
                    }
                });
            }
        });
        thread.start();
    }
    /**
     * Watch-ad offer dialog: OK dismisses it, loads the interstitial and requests a rewarded ad,
     * whose loading and reward come back through the activity's callbacks; Close only dismisses
     * it.
     */
    class DialogVideo extends Dialog {
        TextView messageText;
        LinearLayout okLayout;
        LinearLayout closeLayout;
        SoundPlayer soundPlayer;
        public DialogVideo(Context context) {
            super(context);
            soundPlayer = new SoundPlayer(context);
            // Requested before setContentView, as Android requires for window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_market);
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            messageText = (TextView) this.findViewById(R.id.message);
            okLayout = (LinearLayout) this.findViewById(R.id.liner_ok);
            closeLayout = (LinearLayout) this.findViewById(R.id.liner_close);
            okLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogVideo.this.dismiss();
                    try {
                        displayInterstitial();
                        // Load errors are swallowed, so a failed request leaves the balance
                        // unchanged and shows no message.
                        rewardedVideoAd.loadAd(Media.rewardedBlockId, new com.google.android.gms.ads.AdRequest.Builder().build());
                        soundPlayer.clic();
                    } catch (Exception e) { }
                    LevelActivity.this.soundPlayer.clic();
                }
            });
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogVideo.this.dismiss();
                    LevelActivity.this.soundPlayer.clic();
                }
            });
        }
        /**
         * Copies the title into the message view, because the no-title window feature hides the
         * dialog's own title bar.
         */
        @Override
        public void setTitle(CharSequence title) {
            super.setTitle(title);
            messageText.setText(title);
        }
    }
}
