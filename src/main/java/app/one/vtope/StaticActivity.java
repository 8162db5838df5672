/*
 * Lets the user pick or type a query, turns it into a video id and looks that id up in a list
 * fetched from a server. Then it shows the matching entry's title and counters, or a not-found
 * message. onCreate reads preferences and opens the database cursor, wires the buttons and ads,
 * then shows a blocking loading dialog and starts getServer. getServer fills four parallel lists
 * on a background thread while holding the activity's monitor. showViews is synchronized on the
 * same monitor, so a check never reads the lists while they are half filled. Picking a saved entry
 * in dialogS stores it as the default query and runs the same check.
 */
package app.one.vtope;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticActivity extends Activity {

    /**
     * Matches the current query against the fetched entries and updates the thumbnail, title,
     * counters and highlight. If the lists are still empty, for example before the server answers
     * or after a failed fetch, the loop body never runs and the screen is left unchanged.
     */
    public synchronized void showViews() {

        // Typed text takes priority; the saved search from preferences is used only when the field
        // is empty.
        if (!searchEdit.getText().toString().equals("")) {

            String query = searchEdit.getText().toString();
            try {
                idVideo = DecodeInt.idYoutube(query);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
                toaster.popToast(messages[4]);
            }

        } else try {
            idVideo = DecodeInt.idYoutube(search);
        } catch (Exception e) {
            e.printStackTrace();
            restart();
            toaster.popToast(messages[4]);
        }

        // The exception branches above restart the activity but do not return. This check stops
        // the method only when no id was produced at all.
        if (idVideo == null) {
            restart();
            toaster.popToast(messages[4]);
            return;
        }

        for (int i = 0; i < links.size(); i++) {

            try {

                // An entry matches when its link is a substring of the id, so an id "abc123xyz"
                // matches a link "123". The first match in list order wins because of the break.
                if (idVideo.contains(links.get(i))) {
                    //Загрузить картинку ютуба
                    Glide.with(StaticActivity.this).load("" + idVideo + "").apply(RequestOptions.circleCropTransform()).into(searchButton);
                    //Загрузить картинку названия ютуба
                    titleText.setBackgroundColor(Color.parseColor("#FFE082"));
                    Glide.with(StaticActivity.this).load("" + idVideo + "").into(thumbnail);
                    titleText.setText(" " + names.get(i));
                    // Counts and kolls share index i with links, so this shows, e.g., "15
                    // <messages[23]> 40 " for the entry whose link matched.
                    viewsText.setText(counts.get(i) + " " + messages[23] + " " + kolls.get(i) + " ");
                    txtErr.setText("");
                    txtErr.setTextColor(colors[3]);
                    checkButton.setText(messages[10]);
                    glazBtn.setBackgroundResource(R.drawable.glaz);
                    liner.setBackgroundColor(Color.parseColor("#E3F2FD"));
                    break;
                } else {
                    // The not-found state is applied only once, on the last index, after every
                    // entry has failed to match.
                    if (i == links.size() - 1) {
                        Glide.with(StaticActivity.this).clear(thumbnail);
                        viewsText.setText("");
                        titleText.setText(" " + messages[24]);
                        toaster.popToast(messages[24]);
                        glazBtn.setBackgroundResource(0);
                        liner.setBackgroundColor(Color.TRANSPARENT);
                        titleText.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                finish();
                toaster.popToast(messages[4]);
            }
        }
    }

    //Переменные длы сетов
    JSONObject obj;
    /**
     * Scratch state used only by the getServer background thread: the request URL, the open
     * connection, the raw response and the JSON element being read.
     */
    String urlServ;
    HttpURLConnection connection;
    String respServ;

    /**
     * Builds the wait dialog shown while the list loads. It is not cancelable, so it closes only
     * through the timers in getServer and the handler.
     */
    public void dialogLoad() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StaticActivity.this);
        View view = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_load, null);
        TextView loadUrl = view.findViewById(R.id.post);
        loadUrl.setText(messages[22]);
        builder.setView(view);
        builder.setCancelable(false);
        loading = builder.create();
        loading.show();
    }

    //Диалог выбора поиска из списка
    AlertDialog searchDialog;
    /**
     * Shows the saved searches from the database in a list. Tapping one makes it the default query
     * and runs a check at once.
     */
    public void dialogS() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(StaticActivity.this);
        final View view1 = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_seting, null);
        Button exit = view1.findViewById(R.id.close);
        ListView listView = view1.findViewById(R.id.seting);
        listView.setAdapter(new SAdapterL(StaticActivity.this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the list position as the row index of the shared cursor, so it relies on
                // the adapter rows being in the same order as the cursor rows.
                cursor.moveToPosition(position);
                columnIndex = cursor.getColumnIndex("pos");
                String s1 = cursor.getString(columnIndex);
                // Saves the choice and reads it back, so search and later activity instances both
                // see the new value.
                Prefence.editPrefString(StaticActivity.this, "Pref_edit", "search", s1 + "");
                search = Prefence.getPrefString(StaticActivity.this, "Pref_edit", "search", "");
                searchEdit.setHint(s1 + "");
                Glide.with(StaticActivity.this).load("" + s1 + "").apply(RequestOptions.circleCropTransform()).into(searchButton);
                // The dialog is closed before showViews runs, so any toast or restart from the
                // check happens with the dialog gone.
                searchDialog.cancel();
                showViews();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.cancel();
            }
        });

        builder1.setView(view1);
        searchDialog = builder1.create();
        searchDialog.show();
    }

    //Рекламные переменные
    private AdView mAdView;
    private com.yandex.mobile.ads.InterstitialAd mInterstitialAd;
    AdRequest adRequest;

    // Вызываем полноэкранную рекламу
    public void displayInterstitial() {
        // Оповещение об окончании загрузки.
        mInterstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {
            // The ad is shown from the load callback, so it appears only after loading finishes;
            // if loading fails nothing is shown.
            @Override
            public void onInterstitialLoaded() {
                // Показываем рекламу после загрузки.
                mInterstitialAd.show();
            }

        });
        // Needs adRequest and mInterstitialAd, which are created in onCreate, so this must not run
        // before onCreate has set them.
        mInterstitialAd.loadAd(adRequest);
    }

    //Переменные для слушателя
    ArrayList<String> links = new ArrayList<>();
    /**
     * Four parallel lists filled together by getServer; index i in each describes the same server
     * entry. They are written under the activity's monitor and read by showViews.
     */
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> counts = new ArrayList<>();
    ArrayList<String> kolls = new ArrayList<>();
    AlertDialog loading;

    byte[] serverPath = {};


    /**
     * Fetches the entry list on a new thread, parses it and signals the main-thread handler on
     * success. Independently, a 3-second timer closes the loading dialog whether or not the fetch
     * finished.
     */
    public void getServer() {

        new Thread(new Runnable() {

            public void run() {

                // The request asks the server for the full list with action=select appended as a
                // query parameter.
                urlServ = Media.baseUrl + "/" + new String(serverPath) + "?action=select";

                try {

                    URL url = new URL(urlServ);
                    connection = (HttpURLConnection) url.openConnection();
                    // A read timeout of 10 s and a connect timeout of 15 s bound how long the
                    // thread can wait.
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    connection.setDoInput(true);
                    connection.connect();

                } catch (Exception e) {

                }

                try {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // Lines are appended without separators, so the body becomes one string before
                    // parsing.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    respServ = result.toString();
                    // Keeps everything up to and including the first "]", so "[{...}]tail" becomes
                    // "[{...}]". With no "]" indexOf gives -1 and the result is empty, which then
                    // fails JSON parsing.
                    respServ = respServ.substring(0, respServ.indexOf("]") + 1);
                    inputStream.close();
                    reader.close();

                } catch (Exception ignored) {

                } finally {

                    connection.disconnect();

                }

                try {

                    // Any parse error or missing key is swallowed here, so the handler is never
                    // signalled. Entries read before a missing key stay in the lists.
                    JSONArray jsonArray = new JSONArray(respServ);

                    //showViews() читает списки на главном потоке
                    synchronized (StaticActivity.this) {
                        // Holding the activity's monitor matches the synchronized showViews, so a
                        // check waits until the whole array has been copied into the lists.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            obj = jsonArray.getJSONObject(i);
                            String jsonLink = "" + obj.getString("link");
                            links.add(jsonLink);
                            String jsonName = "" + obj.getString("name");
                            names.add(jsonName);
                            String jsonCount = "" + obj.getString("count");
                            counts.add(jsonCount);
                            String jsonKoll = "" + obj.getString("koll");
                            kolls.add(jsonKoll);
                        }
                    }

                    // The message carries no data; it only tells the main-thread handler that the
                    // lists are filled.
                    handler.sendEmptyMessage(0);

                } catch (Exception e) {
                }
            }
        }).start();

        // Closes the loading dialog after 3 s even if the request is still running or has failed,
        // so the screen is never left blocked.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                loading.cancel();
            }
        }, 3000);

    }

    /**
     * Runs on the main looper. Any message schedules the loading dialog to close 2 s later; the
     * try ignores a failure if the dialog is already gone.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        loading.cancel();
                    } catch (Exception ignored) {
                    }
                }
            }, 2000);
        }
    };

    //Основные переменные
    int[] colors = {0xFF212121, 0xFFC62828, 0xFF757575, 0xFF2E7D32};
    /**
     * Holds the id from the last conversion of the query. It is reused by showViews and loaded
     * into the search button.
     */
    String idVideo = null;
    byte[] keyBytes = {};
    String[] messages;
    Toaster toaster;
    String akcha;
    SharedPreferences akchaPrefs;
    //Помошник контента
    Cursor cursor;
    DBSDL mDBHelper;
    int columnIndex;
    //Переменные
    Button menu, checkButton, moneyButton;
    ImageView glazBtn, searchButton, thumbnail;
    LinearLayout liner;
    TextView txtErr, viewsText, linkText, titleText;
    EditText searchEdit;
    //Музыка
    SoundPlayer soundPlayer;
    //Настройки
    String search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Проверяем блокировку экрана
        SharedPreferences screenPref = getSharedPreferences("Pref_display", Activity.MODE_PRIVATE);
        // The key "true" with default true means the screen stays on unless that preference was
        // saved as false.
        boolean boolSc = screenPref.getBoolean("true", true);
        // Android requires window features to be requested before setContentView, so this must
        // stay above the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (boolSc == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //Загружаем переменные
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Bold.ttf");
        search = Prefence.getPrefString(StaticActivity.this, "Pref_edit", "search", "");
        toaster = new Toaster(StaticActivity.this);
        soundPlayer = new SoundPlayer(StaticActivity.this);
        String decode = new String(keyBytes);

        //Чек языка
        SharedPreferences langPrefs = getSharedPreferences("Pref_lang", MODE_PRIVATE);
        int prefLan = langPrefs.getInt("lang", 0);
        // Language 0 picks R.array.ERROR; any other value picks R.array.ERROR_ENG. All later
        // messages[n] lookups index into the chosen array.
        if (prefLan == 0) {
            messages = this.getResources().getStringArray(R.array.ERROR);
        } else {
            messages = this.getResources().getStringArray(R.array.ERROR_ENG);
        }

        //Подгружаем помошников контента
        mDBHelper = new DBSDL(this);
        mDBHelper.open();
        cursor = mDBHelper.getAllData();
        if (cursor != null) {
            cursor.getCount();
        }

        //Загружаем layout данной страници
        setContentView(R.layout.activity_edit2);

        //Загружаем Id для переменных
        checkButton = findViewById(R.id.save);
        glazBtn = findViewById(R.id.glaz);
        liner = findViewById(R.id.liner);
        viewsText = findViewById(R.id.textView);
        linkText = findViewById(R.id.linkText);
        thumbnail = findViewById(R.id.imageTitle);
        titleText = findViewById(R.id.textTitle);
        txtErr = findViewById(R.id.textError);
        searchEdit = findViewById(R.id.editSearch);
        searchButton = findViewById(R.id.buttSearch);
        moneyButton = findViewById(R.id.money);
        menu = findViewById(R.id.menu);

        searchEdit.setHint(search);

        akchaPrefs = getSharedPreferences("Pref_akcha", MODE_PRIVATE);
        try {
            akcha = akchaPrefs.getString("akcha", "");
            // The stored string is decoded and then parsed as an integer. A value that is not a
            // number throws, and the catch below reports it.
            String decoded = DecodeInt.decode(akcha.getBytes(), "");
            moneyButton.setText("" + Integer.valueOf(decoded));
        } catch (Exception e) {
            // On any failure the toast shows messages[15] followed by the exception text, and the
            // button shows a fixed label instead of a number.
            toaster.popToast(messages[15] + " " + e);
            moneyButton.setText("Hacker");
        }

        //Кнопка меню
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Разрываем все данные
                if (cursor != null) {
                    cursor.close();
                }
                if (mDBHelper != null) {
                    mDBHelper.close();
                }

                // The cursor and database are released before finish, because onDestroy runs later
                // and this screen no longer needs them.
                finish();
            }
        });

        //Текст поля для поиска
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit != null) {
                    // Tapping the field recreates the activity, which reloads preferences and
                    // fetches the list again.
                    restart();
                }
            }
        });

        checkButton.setText(messages[10]);
        linkText.setText(messages[11]);
        txtErr.setText("");
        checkButton.setBackgroundResource(R.drawable.btn_start3);

        // Same query choice as showViews, except errors only show the exception text and do not
        // restart.
        if (!searchEdit.getText().toString().equals("")) {

            String query = searchEdit.getText().toString();
            try {
                idVideo = DecodeInt.idYoutube(query);
            } catch (Exception e) {
                e.printStackTrace();
                toaster.popToast("" + e);
            }

        } else try {
            idVideo = DecodeInt.idYoutube(search);
        } catch (Exception e) {
            e.printStackTrace();
            toaster.popToast("" + e);
        }

        // A null idVideo is turned into the text "null" by the concatenation before it reaches
        // Glide.
        Glide.with(StaticActivity.this).load("" + idVideo + "").apply(RequestOptions.circleCropTransform()).into(searchButton);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogS();
                soundPlayer.clic();
            }

        });

        //Обработчик нажатии (кнопка проверки)
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViews();
                soundPlayer.clic();
            }
        });

        //Модули рекламы
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        mAdView = (AdView) findViewById(R.id.banner_view);
        mAdView.setBlockId(Media.bannerBlockId);
        mAdView.setAdSize(AdSize.BANNER_320x50);
        adRequest = new AdRequest.Builder().build();
        mAdView.setAdEventListener(new AdEventListener.SimpleAdEventListener() {
            @Override
            public void onAdLoaded() {

            }
        });
        mAdView.loadAd(adRequest);
        // Only created and given its block id here; loading and showing happen in
        // displayInterstitial.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setBlockId(Media.interstitialBlockId);

        //Диалог ожидания
        dialogLoad();

        //Загружаем список с сервера
        getServer();
    }

    @Override
    public void onDestroy() {
        // Releases the cursor and database opened in onCreate, then requests a full-screen ad.
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
        if (mDBHelper != null) {
            mDBHelper.close();
        }
        displayInterstitial();
        finish();
    }

    /**
     * Finishes this instance and starts a fresh one, which runs onCreate again, including the
     * loading dialog and the server fetch.
     */
    public void restart() {
        finish();
        Intent intent = new Intent(StaticActivity.this, StaticActivity.class);
        startActivity(intent);
    }
}
