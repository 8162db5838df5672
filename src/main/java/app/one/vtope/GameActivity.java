/*
 * Runs a list screen that fetches video links and promoted apps from a server, lets the user open
 * a link in the YouTube app, and credits a stored balance called akcha when the user comes back
 * after enough timer ticks. getServer and getServerReklama fill parallel ArrayLists on background
 * threads. They then hand off to main-looper handlers that filter the list against two local
 * databases and refresh the adapter and the promotion banner. A click starts timer(), and
 * onRestart and onResume call ok(), which compares timerTicks with tickLimit to decide whether the
 * opened link counts as completed. Balance changes go through addAkcha and saveAkcha into the
 * "Pref_akcha" preferences, and rewarded video, promoted-app installs and completions each add a
 * fixed amount.
 */
package app.one.vtope;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener 
		, RewardedVideoAdListener {
	/**
	 * Static, so the timer handler and its runnable are shared by every instance of this activity;
	 * timer_stop clears both.
	 */
	static Handler timerHandler;
	static Runnable timerRunnable;
	boolean online;
	
	JSONObject object;
	String serverUrl;	
	HttpURLConnection serverConnection;
	HttpURLConnection reklamaConnection;	
	String serverResponse;	
	String reklamaResponse;
	int responseCode;	
	int selectedIndex;
	Random random;	
	
	SoundPlayer soundPlayer;
	Toaster toaster;
	
	Button menuButton;
	Button levelButton;
	Button moneyButton;
	
	TextView adText;
	TextView adRewardText;
	
	ImageView thumbnailImage;
	
	LinearLayout thumbnailLayout;
	
	String[] bonusItems;
	String[] marketItems;
	String[] errorMessages;
	
	private InterstitialAd interstitialAd;
	private AdView adView;
	AdRequest adRequest;	
	private RewardedVideoAd rewardedVideoAd;

	ListView listView;
	AlertDialog dialog0;	
	
	/**
	 * Static tick count that outlives a single activity instance; it is reset to 0 in ok(), on
	 * each list click, by the menu button and in onDestroy.
	 */
	static int timerTicks;
	/**
	 * Static adapter over linkList, nameList and countList; the handlers reach it to refresh the
	 * ListView after those lists change.
	 */
	static LevelAdapter levelAdapter;	
	String tickLimit;
	String tickDelay;
	String akchaValue;	
	SharedPreferences akchaPrefs;
	
	/**
	 * linkList, nameList and countList are parallel: index i in each describes one server entry,
	 * so every add and remove touches all three at the same index.
	 */
	ArrayList<String> linkList = new ArrayList<String>();
	ArrayList<String> nameList = new ArrayList<String>();
	ArrayList<String> countList = new ArrayList<String>();
	
	/**
	 * Six parallel lists for promoted apps, filled together under a lock on adPageList, with
	 * selectedIndex pointing into all of them. adPrefList holds the name of a per-app
	 * SharedPreferences file, and adPageList holds the package name checked by isAppInstalled.
	 */
	ArrayList<String> adLinkList = new ArrayList<String>();
	ArrayList<String> adNameList = new ArrayList<String>();
	ArrayList<String> adDescList = new ArrayList<String>();
	ArrayList<String> adImageList = new ArrayList<String>();
	ArrayList<String> adPageList = new ArrayList<String>();	
	ArrayList<String> adPrefList = new ArrayList<String>();
	
	DBSDL levelDb;
	Cursor levelCursor;
	DBS recordDb;
	Cursor recordCursor;
	
	int recordCount;
	int levelCount;
	/**
	 * Position of the list item last opened; ok() uses it to know which entry to record and
	 * remove.
	 */
	int clickedPosition;
	int completedCount=0;
	
	/**
	 * Reward amounts are stored as ASCII digit bytes and become numbers only inside addAkcha, via
	 * new String and Integer.valueOf.
	 */
	byte[] videoRewardAmount = new byte[]{50, 48};//  {'2', '0'};
	
	byte[] bonusRewardAmount = new byte[]{53, 48};//  {'5', '0'};
	
	byte[] okRewardAmount = new byte[]{49, 48};// {'1', '0'};
	
	/**
	 * Turned into tickLimit in onCreate; ok() and onRestart compare timerTicks against it.
	 */
	byte[]tickLimitBytes = new byte[]{52, 52};//{'4', '4'};
	
	/**
	 * Turned into tickDelay in onCreate; it is the millisecond delay handed to postDelayed between
	 * ticks.
	 */
	byte[] tickDelayBytes = new byte[]{49, 48, 48, 48};//{'1', '0', '0', '0'}
	
	/**
	 * Joined after Media.baseUrl and a slash to form the server address used by all three request
	 * methods.
	 */
	byte[] serverPath = new byte[] {};
	
	/**
	 * Fetches the promoted-app list with action=reklama on a new thread, then signals levelHandler
	 * to show one entry; exceptions at every step are caught and ignored.
	 */
	public void getServerReklama() {	
		Runnable runnable = new Runnable() {
		    public void run() {
			    String serverUrl = Media.baseUrl+"/"+new String(serverPath);  
			    StringBuilder sb;
		        try {
		            String url = serverUrl+"?action=reklama";
		            URL obj = new URL(url);
		            reklamaConnection = (HttpURLConnection) obj.openConnection();
		            reklamaConnection.setReadTimeout(10000);
		            reklamaConnection.setConnectTimeout(15000);
		            reklamaConnection.setRequestMethod("POST");
		            reklamaConnection.setRequestProperty("User-Agent", "Mozilla/5.0");		           
		            reklamaConnection.setDoInput(true);
		            reklamaConnection.connect();
		        } catch (Exception ex) {}
		        try {
		        	InputStream in = reklamaConnection.getInputStream();
		        	BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		            sb = new StringBuilder();
		            String line = null;
		            while ((line = reader.readLine()) != null){sb.append(line);}
		            reklamaResponse = sb.toString();
		            reklamaResponse = reklamaResponse.replaceAll("","");
		            // The body is cut just after the first ']' so anything sent after the JSON
		            // array is dropped; with no ']' the cut keeps nothing and the JSON parse below
		            // throws and is caught.
		            int brackPos = reklamaResponse.indexOf("]")+1;
		            reklamaResponse = reklamaResponse.substring(0, brackPos);	            
					in.close(); // close the input stream			
	        	reader.close();
	        	} catch (Exception e) {} finally {
	        		reklamaConnection.disconnect();
	        	}
	        	try {
			        JSONArray jarray = new JSONArray(reklamaResponse);
			        // Held on adPageList because bonus() walks adPageList and adPrefList under the
			        // same lock from the main thread.
			        synchronized (adPageList) {
			        	for (int i = 0; i < jarray.length(); i++) { 
			        		JSONObject jsonObject = jarray.getJSONObject(i);
			        		// getString throws on a missing key, which ends the loop and skips the
			        		// message to levelHandler.
			        		adLinkList.add(""+jsonObject.getString("link"));			        	
			        		adNameList.add(""+jsonObject.getString("name"));
			        		adDescList.add(""+jsonObject.getString("opis"));
			        		adImageList.add(""+jsonObject.getString("image"));
			        		adPageList.add(""+jsonObject.getString("pagek"));
			        		adPrefList.add(""+jsonObject.getString("pref"));
			        	}
			        }
			        // The message number is not inspected; any message makes levelHandler pick and
			        // show a random entry.
			        levelHandler.sendEmptyMessage(0);
			    } catch (Exception e) {}
		    }
		};
		new Thread(runnable).start();//нельзя дважды стартовать
	}	
	
	/**
	 * Reports a completed link to the server with action=update on a new thread; only the response
	 * code is read, into responseCode, and no caller waits for it.
	 */
	public void postServer(final String path) {		
		 final String requestUrl = Media.baseUrl+"/"+new String(serverPath)+"?action=update&link="+path;
		 Runnable runnable = new Runnable() {		    
		    public void run() {		    	
		        try {
		            URL obj = new URL(requestUrl);
		            serverConnection = (HttpURLConnection) obj.openConnection();
		            serverConnection.setConnectTimeout(10000);
		            serverConnection.setRequestMethod("POST");
		            serverConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
		            serverConnection.connect();
		            responseCode = serverConnection.getResponseCode();
		        } catch (Exception e) {} finally {
		        	serverConnection.disconnect();
		        }
		    }
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Fetches the video list with action=select on a background thread, appends each entry's link,
	 * name and count, then schedules two filtering passes on the main looper. Separately, a
	 * java.util.Timer cancels dialog0 three seconds after this call, whether or not the data has
	 * arrived.
	 */
	public void getServer() {
		Runnable runnable = new Runnable() {
		    public void run() {
			    serverUrl = Media.baseUrl+"/"+new String(serverPath)+"?action=select";
		        try {
		            URL obj = new URL(serverUrl);
		            serverConnection = (HttpURLConnection) obj.openConnection();
		            serverConnection.setReadTimeout(10000);
		            serverConnection.setConnectTimeout(15000);
		            serverConnection.setRequestMethod("POST");
		            serverConnection.setRequestProperty("User-Agent", "Mozilla/5.0");		           
		            serverConnection.setDoInput(true);
		            serverConnection.connect();
		        } catch (Exception ex) {}
		        try {
		        	InputStream in = serverConnection.getInputStream();
		            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		            StringBuilder sb = new StringBuilder();
		            String line;
		            while ((line = reader.readLine()) != null){sb.append(line);}
		            serverResponse = sb.toString();
		            int brackPos = serverResponse.indexOf("]")+1;
		            serverResponse = serverResponse.substring(0, brackPos);		            
					in.close(); // close the input stream			
		            reader.close();	
	        	} catch (Exception e) {} finally {
	        		serverConnection.disconnect();
	        	}
	        	try {
	            	//підключає і наповнює список
			        JSONArray jarray = new JSONArray(serverResponse);
			        // Entries are appended, never cleared first, so each call adds to whatever the
			        // lists already hold.
			        for(int i = 0; i < jarray.length(); i++) {
			        	object = jarray.getJSONObject(i);
			        	linkList.add(""+object.getString("link"));
			        	nameList.add(""+object.getString("name"));
			        	countList.add(""+object.getString("count"));
			        }
			        //убираем ссылки, которые уже есть в записях (на главном потоке, где список их читает)
			        listHandler.postDelayed(new Runnable() {
			            @Override
			            public void run() {			            	
			            	try {	    						
			    				// Removal needs both a record whose "pos" string contains the link
			    				// and a count that parses above zero. recordCursor and recordCount
			    				// come from onCreate, which opens the database before calling
			    				// getServer; the 500 ms delay counts from when parsing finished.
			    				for (int i = 0; i < recordCount; i++) {
				            		for(int j=0;j< linkList.size();j++) {
					            		recordCursor.moveToPosition(i);
					            		int recPos = recordCursor.getColumnIndex("pos");
					            		if(recordCursor.getString(recPos).contains(linkList.get(j))){
					            			// A count that is not an integer throws here and
					            			// abandons the rest of this pass.
					            			if(Integer.parseInt(countList.get(j))>0){					            				
					            				linkList.remove(j);
						        				nameList.remove(j);
						        				countList.remove(j);						        				
					            			}
					            		}
				            		}
			    				}
			    			}
			    			catch (Exception e){}				            		
			            }
			        }, 500);    
			        
			        //убираем ссылки, которые уже есть в базе уровней
			        listHandler.postDelayed(new Runnable() {
			            @Override
			            public void run() {
			            	try {
			            		// Runs 2000 ms after parsing, so after the first pass. Any entry
			            		// whose link appears inside a level row's "pos" string is dropped
			            		// regardless of its count, and the list is shown only once this
			            		// pass ends.
			            		for (int z = 0; z < levelCount; z++) {
				            		for(int i=0;i < linkList.size();i++) {				            				
		            				levelCursor.moveToPosition(z);
		            				int post = levelCursor.getColumnIndex("pos");
		            				if(levelCursor.getString(post).contains(linkList.get(i))){
		            					 linkList.remove(i);
		            				     nameList.remove(i);
		            				     countList.remove(i);
				            		   	 }				            		   	
				            	}}
			            		listHandler.sendEmptyMessage(0);//обновляет список в конце
			            	}
			            	catch (Exception e){}			            
			            }
			        }, 2000);
			        
					} catch (Exception e) {} 
		    }
		};
		new Thread(runnable).start();
		// Runs on the Timer's own thread, not the main looper, three seconds after getServer is
		// called.
		new Timer().schedule(new TimerTask() {			            
            @Override
            public void run() {
            	dialog0.cancel();
            }
        }, 3000);
	}
	
	/**
	 * Main-looper handler that attaches levelAdapter to listView, tells it the lists changed and
	 * closes dialog0; each step has its own try so a failure in one still lets the other run.
	 */
	Handler listHandler=new Handler(Looper.getMainLooper()){
        @Override 
        public void handleMessage(Message msg){
        	try {
        		listView.setAdapter(levelAdapter);
        		levelAdapter.notifyDataSetChanged();
        	}
        	catch (Exception e){}  	 
        	try {
        		dialog0.cancel();
        	}
        	catch (Exception e){}
        	
        }
	};	

	/**
	 * Main-looper handler that picks a random promoted app and fills the banner with its name, its
	 * image circle-cropped by Glide, and its description. The description shows only while the
	 * "true" flag in that app's own preferences file is unset. With an empty list nextInt(0)
	 * throws and the banner stays as it was.
	 */
	Handler levelHandler = new Handler(Looper.getMainLooper()){
        @Override 
        public void handleMessage(Message msg){
        	try {
				selectedIndex = random.nextInt(adNameList.size());
				adText.setText(""+adNameList.get(selectedIndex));
					 SharedPreferences appPref = getSharedPreferences(adPrefList.get(selectedIndex), 
			                    MODE_PRIVATE);
					 if (!appPref.getBoolean("true", false)) {
						 adRewardText.setText(""+adDescList.get(selectedIndex));	 
					 } else { 
						 adRewardText.setText("");
					 }
				Glide.with(GameActivity.this).load(adImageList.get(selectedIndex))
							.apply(RequestOptions.circleCropTransform())
						.into(thumbnailImage);
        	}
        	catch (Exception e){}
        }
	};	
	
	@Override
	public void receivedBroadcast() {
	}
	
	/**
	 * Dialog offering a rewarded video: the ok area loads an ad from Media.rewardedBlockId,
	 * onRewardedVideoAdLoaded then shows it, and the credit arrives later through onRewarded.
	 */
	class DialogVideo extends Dialog {		
		TextView messageText;
		
		LinearLayout okLayout;
		LinearLayout closeLayout;
		
		SoundPlayer ss;
		
		public DialogVideo(final Context context){
		  super(context);         
		  ss = new SoundPlayer(context);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.dialog_market);		  
		  getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		  //fix dialog animation
		  getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
		  
		  messageText = (TextView)findViewById(R.id.message);		  
		  okLayout = (LinearLayout) findViewById(R.id.liner_ok);
		  closeLayout = (LinearLayout) findViewById(R.id.liner_close);		  
		  
		  okLayout.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v){
				  dismiss();
				  rewardedVideoAd.loadAd(Media.rewardedBlockId, new com.google.android.gms.ads.AdRequest.Builder().build());
				  try{ss.clic();}catch (Exception e){}
				  soundPlayer.clic();
			  }
		  });
		  
		  closeLayout.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v){
				  dismiss();	
				  soundPlayer.clic();
			  }
		  });		  
		}
		
		/**
		 * Overridden so the text also lands in the layout's message view, since the window has no
		 * title bar.
		 */
		@Override
		public void setTitle(CharSequence text) {		    	
		  	super.setTitle(text);
		  	messageText.setText(text);		    
		}
	}
	
	/**
	 * Uses the same dialog_market layout as DialogVideo, but ok opens the selected promoted app's
	 * link and then runs bonus(); an install that finishes later is credited on a later bonus()
	 * call, which ok() makes on every resume.
	 */
	class DialogReklama extends Dialog {
		TextView messageText;		
		LinearLayout okLayout;
		LinearLayout closeLayout;
		public DialogReklama(final Context context){
		  super(context);         
		  new SoundPlayer(context);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.dialog_market);		  
		  getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		  //fix dialog animation
		  getWindow().getAttributes().windowAnimations = R.style.DialogTheme;		  
		  messageText = (TextView)findViewById(R.id.message);
		  okLayout = (LinearLayout) findViewById(R.id.liner_ok);
		  closeLayout = (LinearLayout) findViewById(R.id.liner_close);  
		  okLayout.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v){
				  try {
				  dismiss();
				  Intent viewIntent = new Intent("android.intent.action.VIEW",
		            	Uri.parse(adLinkList.get(selectedIndex)));
		          startActivity(viewIntent);
		          soundPlayer.clic();
		          bonus();
				  } catch (Exception e) {}
			  }
		  });		  
		  closeLayout.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v){
				  dismiss();
				  soundPlayer.clic();
			  }
		  });		  
		}
		
		@Override
		public void setTitle(CharSequence text) {
		  	super.setTitle(text);
		  	messageText.setText(text);		    
		}
	}
	
	/**
	 * Grants the install bonus at most once per promoted app: when is is true and the "true" flag
	 * in the file named prefKey is unset, the flag is set and bonus_ok runs. commit writes
	 * synchronously, so a later call for the same key sees the flag and grants nothing.
	 */
	private void appPref(boolean is, String prefKey){    
	    SharedPreferences appPref = getSharedPreferences(
	    		prefKey, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = appPref.edit();        
	    if (!appPref.getBoolean("true", false)){
	    	if(is){
		    	editor.putBoolean("true", true); 
		    	editor.commit();
		    	bonus_ok();
		    }
	    }
	}
	
	/**
	 * Checks every promoted app by package name and hands the result to appPref with the
	 * preferences name at the same index; the lock keeps getServerReklama from appending during
	 * the walk.
	 */
	public void bonus() {
		synchronized (adPageList) {
			for(int i=0;i < adPageList.size();i++) {
				appPref(isAppInstalled(adPageList.get(i)), adPrefList.get(i));
			}
		}
	}
	
	/**
	 * Encodes the new balance with DecodeInt.encode and stores the result as a String under
	 * "akcha". On failure the error is toasted with errorMessages[15] and the money button shows
	 * "Hacker".
	 */
	private void saveAkcha(String val){
		try {
			byte[] encryptedData = DecodeInt.encode(val, "");
			akchaPrefs = getSharedPreferences("Pref_akcha", Activity.MODE_PRIVATE);//всегда перечитываем
		    SharedPreferences.Editor editor = akchaPrefs.edit();
		    editor.putString("akcha", new String(encryptedData));
		    editor.commit();
	} catch (Exception ex) {
		toaster.popToast(errorMessages[15]+" "+ex);
		moneyButton.setText("Hacker");
    }
	}
	
    /**
     * Adds val to the stored balance and returns the total read back after saving. For example, a
     * stored 30 plus digits "15" saves 45, then rereads and returns 45. If a step throws, it
     * returns the last decoded count, or 0 when nothing was decoded yet.
     */
    private int addAkcha(byte[] val){
    	String count = "0";
		try {    	
    	// Reads through akchaPrefs as last assigned by onCreate, saveAkcha or one of the balance
    	// refreshers.
    	akchaValue = akchaPrefs.getString("akcha", "");
    		count = DecodeInt.decode(akchaValue.getBytes(), "");
    	    saveAkcha((Integer.valueOf(count)+Integer.valueOf(new String(val)))+"");
    	    akchaValue = akchaPrefs.getString("akcha", "");
    	    count = DecodeInt.decode(akchaValue.getBytes(), "");
		} catch (Exception ex) {
			toaster.popToast(errorMessages[15]+" "+ex);
	    	moneyButton.setText("Hacker");
	    }
		return Integer.valueOf(count);
  }
	
	/**
	 * Returns true only when the package exists and its ApplicationInfo.enabled is set; a missing
	 * package raises NameNotFoundException and gives false.
	 */
	private boolean isAppInstalled(String packageName) {
	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
	        ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, 0);
            boolean enabled = packageInfo.enabled;
            if (!enabled) app_installed = false; else app_installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	        app_installed = false;
	    }	    
	    return app_installed;
	}
	
	/**
	 * Shows errorMessages[0] when a link is clicked without the YouTube app. It replaces dialog0,
	 * so later cancels of dialog0 close this dialog.
	 */
	public void dialogStat() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(GameActivity.this);
		RelativeLayout dialogView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.dialog_stat, null);		
		final Button cancelButton = (Button) dialogView
				.findViewById(R.id.cancel);	  
		final TextView post = (TextView) dialogView.findViewById(R.id.post);
		post.setText(errorMessages[0]);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				dialog0.cancel();
			}
		});		
		alertDialog.setView(dialogView);
		dialog0 = alertDialog.create();
		dialog0.show();
	}
	
	/**
	 * Shows a loading dialog with errorMessages[22] and stores it in dialog0, where listHandler
	 * and getServer's timer close it.
	 */
	public void dialogLoad() {
		AlertDialog.Builder dialogLoadBuilder = new AlertDialog.Builder(
			GameActivity.this);
		RelativeLayout dialogView = (RelativeLayout) 
				getLayoutInflater().inflate(
				R.layout.dialog_load, null);		
		final TextView post = (TextView) dialogView.findViewById(R.id.post);
		post.setText(errorMessages[22]);
		dialogLoadBuilder.setView(dialogView);
		dialogLoadBuilder.setCancelable(false);//не закрывается кнопкой назад
		dialog0 = dialogLoadBuilder.create();
		dialog0.show();
	}
	
	AlertDialog bonusDialog;
	
	/**
	 * Shows the bonus list built from bonusItems: position 0 opens DialogVideo titled
	 * marketItems[1], position 1 only toasts, and any click closes the list.
	 */
	public void dialogPok() {
		AlertDialog.Builder dialogPokBuilder = new AlertDialog.Builder(
			GameActivity.this);
		RelativeLayout dialogView = (RelativeLayout) 
				getLayoutInflater().inflate(
				R.layout.activity_bonus, null);		
		final Button cancelButton = (Button) dialogView
						.findViewById(R.id.close);	
		final TextView txt = (TextView) dialogView.findViewById(R.id.title);
		final ListView dialogListView = (ListView) dialogView.findViewById(R.id.bonus);
		
		BonusAdapter bonusAdapter = new BonusAdapter(GameActivity.this, bonusItems);		
		dialogListView.setAdapter(bonusAdapter);
		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {				
				if(position==0){
					   DialogVideo dialog = new DialogVideo(GameActivity.this);
					   dialog.setTitle(marketItems[1]);
					   dialog.show();
				}
				if(position==1){
					toaster.popBurntToast("No purchase");
				}
				
				bonusDialog.cancel();
			}
		});	
			
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bonusDialog.cancel();    
			}
		});			
		dialogPokBuilder.setView(dialogView);
		bonusDialog = dialogPokBuilder.create();
		bonusDialog.show();
	}
	
	/**
	 * Sets a listener that shows the interstitial as soon as it loads, then starts the load with
	 * the adRequest built in onCreate.
	 */
	public void displayInterstitial() {
		interstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {
			@Override
			public void onInterstitialLoaded() {
				interstitialAd.show();
			}
		});
		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Counts only Wi-Fi or cellular as online: below API 23 it uses the legacy NetworkInfo type,
	 * from 23 on the active network's transports. Any other transport, or no active network, gives
	 * false.
	 */
	public boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;
		if (connectivityManager != null) {
			if (Build.VERSION.SDK_INT < 23) {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null) {
					return networkInfo.isConnected()
							&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
							|| networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
				}
			} else {
				Network network = connectivityManager.getActiveNetwork();
				if (network != null) {
					NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
					if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
							|| capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
						connected = true;
					}
				}
			}
		}
		return connected;
	}
	
	/**
	 * Looser check: any active network that is connected or still connecting counts.
	 */
	public boolean isOnline2() {
		NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
	
	String[] menuItems;
	
	/**
	 * Credits bonusRewardAmount for a promoted-app install, toasts menuItems[8] in the stored
	 * language ("lang" 0 picks R.array.menu, any other value menu_eng), plays a sound and
	 * refreshes the money button from storage.
	 */
	public void bonus_ok() {	
		int language = 0;	
	    SharedPreferences langPref = getSharedPreferences("Pref_lang",
				Activity.MODE_PRIVATE);
	    language = langPref.getInt("lang", 0);
	    if (language == 0) {	    	
	    	menuItems = getResources().getStringArray(R.array.menu);	
	    } else {
	    	menuItems = getResources().getStringArray(R.array.menu_eng);	
	    }
		addAkcha(bonusRewardAmount);
					Toast.makeText(GameActivity.this, menuItems[8], Toast.LENGTH_LONG).show();	    			
					soundPlayer.mone();
					
					try {
						akchaPrefs = getSharedPreferences("Pref_akcha", Activity.MODE_PRIVATE);//всегда перечитываем
				    	// MODE_PRIVATE: file can only be accessed by the calling application
				    	akchaValue = akchaPrefs.getString("akcha", "");
				    	moneyButton.setText(""+Integer.valueOf(DecodeInt.decode(akchaValue.getBytes(), "")));		
					} catch (Exception ex) {
						toaster.popToast(errorMessages[15]+" "+ex);
						moneyButton.setText("Hacker");
				    }				
	}
	
	/**
	 * Decides whether the last opened link counts. When timerTicks has reached tickLimit, the link
	 * is reported, saved with recordDb.addRec, removed from all three lists and rewarded with
	 * okRewardAmount; otherwise the timer just stops. Either way bonus() rechecks installs.
	 */
	public void ok() {	
	    //stop timer and clear text and reset seconds
	    if(timerTicks>=Integer.parseInt(tickLimit)){
	    	postServer(""+linkList.get(clickedPosition)+""); 
	    	recordDb.addRec(""+linkList.get(clickedPosition), 0);
			linkList.remove(clickedPosition);
		    nameList.remove(clickedPosition);
			countList.remove(clickedPosition);
			levelAdapter.notifyDataSetChanged();
			toaster.popBurntToast(errorMessages[2]);
			timer_stop();
			timerTicks = 0;	
			completedCount++;
			// The record cursor is closed and fetched again so recordCount and the level button
			// include the new record.
			if (recordCursor!=null) {recordCursor.close();}
			recordCursor = recordDb.getAllData();
			if(recordCursor!=null) recordCount= recordCursor.getCount();			
			levelButton.setText(""+recordCount);
			
			moneyButton.setText(""+addAkcha(okRewardAmount));
	    } else {
	    	timer_stop();
	    	timerTicks = 0;
	    }
	    bonus();
	}
	
	//считает тики до лимита
	public void timer() {
		// Each call makes a new handler and runnable. The runnable reposts itself every tickDelay
		// ms while timerTicks <= tickLimit, incrementing after the repost. With a limit of 3,
		// ticks run 1, 2, 3, 4 and stop, so the count ends one past the limit and passes ok()'s >=
		// test.
		timerHandler = new Handler(Looper.getMainLooper());
	    timerRunnable = new Runnable(){
	        @Override
	        public void run() {
	        	if(timerTicks<=Integer.parseInt(tickLimit)){
	        		timerHandler.postDelayed(this, Integer.parseInt(tickDelay));
		        	timerTicks++;
	        	}
	        }
	    };
	    timerHandler.postDelayed(timerRunnable, Integer.parseInt(tickDelay));
	}
	
	/**
	 * Removes pending ticks and drops the handler and runnable, then shows another random promoted
	 * app as levelHandler does; the null check lets it be called when no timer runs.
	 */
	public void timer_stop() {
		if(timerHandler!=null){
			timerHandler.removeCallbacks(timerRunnable);
			timerHandler.removeMessages(0);
			timerHandler.removeCallbacksAndMessages(null);
			timerHandler = null;
			timerRunnable = null;
		}  	
    	try {
			selectedIndex = random.nextInt(adNameList.size());
			adText.setText(""+adNameList.get(selectedIndex));
				 SharedPreferences appPref = getSharedPreferences(adPrefList.get(selectedIndex), 
		                    MODE_PRIVATE);
				 if (!appPref.getBoolean("true", false)) {
					 adRewardText.setText(""+adDescList.get(selectedIndex));	 
				 } else { 
					 adRewardText.setText("");
				 }
			Glide.with(this).load(adImageList.get(selectedIndex))
						.apply(RequestOptions.circleCropTransform())
					.into(thumbnailImage);
    	}
    	catch (Exception e){}
	}
	
	/**
	 * Order matters here. Language arrays load first because dialogLoad and the toasts index
	 * errorMessages. Both databases are opened and counted before getServer so its delayed passes
	 * find the cursors and counts, and levelAdapter is built on the same lists before getServer so
	 * listHandler has an adapter to attach.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        
	    super.onCreate(savedInstanceState);
	    
	    //load settings
	    SharedPreferences appPref = getSharedPreferences("Pref_display",
				Activity.MODE_PRIVATE);
	    // The "true" key in "Pref_display" defaults to true, so the keep-on flag is added unless
	    // that setting was stored as false.
	    boolean screen_active = appPref.getBoolean("true", true);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); //no title bar
	    if (screen_active){getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}//screen dont sleep always.
	    
	    //region загрузка языка
	    int languageIndex = 0;
	    SharedPreferences langPref = getSharedPreferences("Pref_lang",
				Activity.MODE_PRIVATE);
	    languageIndex = langPref.getInt("lang", 0);
	    if (languageIndex == 0) {
	    	errorMessages = getResources().getStringArray(R.array.ERROR);	    	
	    	bonusItems = getResources().getStringArray(R.array.BONUS_RUS);
	    	marketItems = getResources().getStringArray(R.array.market_rus);	
	    } else {
	    	errorMessages = getResources().getStringArray(R.array.ERROR_ENG);
	    	bonusItems = getResources().getStringArray(R.array.BONUS_ENG);
	    	marketItems = getResources().getStringArray(R.array.market_eng);
	    }
	    //endregion
	    
	    getServerReklama();
	    
	    levelDb = new DBSDL(this);        
        levelDb.open();
        levelCursor = levelDb.getAllData();
        if(levelCursor!=null)levelCount= levelCursor.getCount();
        
        //RECORDS
	    recordDb = new DBS(this);        
	    recordDb.open();	    
	    recordCursor = recordDb.getAllData();	    
	    if(recordCursor !=null) recordCount= recordCursor.getCount();
	    
	    random = new Random();
	    
	    toaster = new Toaster(this);
	    soundPlayer = new SoundPlayer(this);
	    new Timer(); 
	    setContentView(R.layout.activity_levels);
	    
	    Prefence.getPrefString(this, "Pref_edit", "search", "");
	    dialogLoad();
	    	    
	    // tickLimit and tickDelay are set here, before onResume, so the first ok() call can
	    // already parse them.
	    tickLimit = new String(tickLimitBytes);
		tickDelay = new String (tickDelayBytes);
		
		levelButton = (Button) findViewById(R.id.level);
		moneyButton = (Button) findViewById(R.id.money);
		menuButton = (Button) findViewById(R.id.menu);
		
		adText = (TextView) findViewById(R.id.txtReklama);
		adRewardText = (TextView) findViewById(R.id.txtR);
		thumbnailImage = (ImageView) findViewById(R.id.imageReklama);		
		listView = (ListView) findViewById(R.id.listView);		 
		thumbnailLayout = (LinearLayout) findViewById(R.id.thumbnail);
	    
	    akchaPrefs = getSharedPreferences("Pref_akcha", Activity.MODE_PRIVATE);//всегда перечитываем 			
		try {
				akchaValue = akchaPrefs.getString("akcha", "");								
				moneyButton.setText(""+Integer.valueOf(DecodeInt.decode(akchaValue.getBytes(), "")));
		} catch (Exception ex) {
			toaster.popToast(errorMessages[15]+" "+ex);
			moneyButton.setText("Hacker");
	    }
	    
	    // Closes both cursors and databases and resets the timer before finishing; onDestroy then
	    // repeats the same cleanup.
	    menuButton.setOnClickListener(new View.OnClickListener() {                
					@Override
					public void onClick(View v) { 						
						 if (levelCursor!=null) {levelCursor.close();}
						 if(levelDb!=null) {levelDb.close();}
						 
						 if (recordCursor!=null) {recordCursor.close();}
						 if(recordDb!=null) {recordDb.close();}
						 
							timerTicks = 0;
							timer_stop();
					    	finish();
					}					
		});
	    
	    moneyButton.setOnClickListener(new View.OnClickListener() {                
					@Override
					public void onClick(View v) {
						dialogPok();
					}					
		});
	    
	    thumbnailLayout.setOnClickListener(new View.OnClickListener() {                
					@Override
					public void onClick(View v) {						
						try {
						Intent viewIntent = new Intent("android.intent.action.VIEW",
				            	Uri.parse(adLinkList.get(selectedIndex)));
				          startActivity(viewIntent); 
						}
						catch (Exception e){}
						soundPlayer.clic();
					}
	    });
	    
	    levelAdapter = new LevelAdapter(this, linkList, nameList, countList);
		listView.setAdapter(levelAdapter);
		
		levelButton.setText(""+recordCount);
		
	    getServer();
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Each click stops any running timer and zeroes the ticks, so time spent
						// on an earlier link never carries over.
						online = isOnline();
						boolean is_online = online;	
						timer_stop();
						timerTicks = 0;
						if(is_online){	
							clickedPosition = position; 
							soundPlayer.clic();
							// With the YouTube app present, the timer starts and the link opens as
							// a vnd.youtube: URI, falling back to the plain link when no activity
							// handles it; without the app, dialogStat is shown and no timer runs.
							boolean is_youtube = isAppInstalled("com.google.android.youtube");	
							if(is_youtube){
							    	timer();	    	
							    	Intent intent = new Intent(Intent.ACTION_VIEW,
								        Uri.parse("vnd.youtube:"+linkList.get(position)));
									Intent intent2 = new Intent(Intent.ACTION_VIEW,
								        Uri.parse(""+linkList.get(position)));
									try {
								        startActivity(intent);
								    } catch (ActivityNotFoundException ex) {
								        startActivity(intent2);
								    }
									GameActivity.this.overridePendingTransition(R.anim.activ, 0);
							} else {
								dialogStat();
							}
						} else {
							// isOnline found no Wi-Fi or cellular, so nothing opens and
							// errorMessages[12] is toasted.
							toaster.popBurntToast(errorMessages[12]);
						}   
					}//onItemClick
			});
		//binding view (banner) start bellow
		adView = (AdView) findViewById(R.id.banner_view);
		// The banner is configured and loaded with the same adRequest that displayInterstitial
		// later reuses.
		adView.setBlockId(Media.bannerBlockId);
	    // Задайте размер рекламного блока
		adView.setAdSize(AdSize.BANNER_320x50);
		
		// Создайте объект типа AdRequest
		adRequest = new AdRequest.Builder().build();
	
		// Задайте слушателя событий объекта типа AdView
		adView.setAdEventListener(new AdEventListener.SimpleAdEventListener() {
		    @Override
		    public void onAdLoaded() {    
		    }
		});
		/* Загрузите объект типа AdRequest в виджет */
		adView.loadAd(adRequest);
		
		// The interstitial only gets its block id here, while loading and showing happen in
		// displayInterstitial; the rewarded video instance reports to this activity's listener
		// methods.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setBlockId(Media.interstitialBlockId);
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(this);
	}//OnCreate
	
	/**
	 * Releases cursors and databases, clears the timer and calls the static SoundPlayer.stop().
	 */
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (levelCursor!=null) {levelCursor.close();}
		if (levelDb!=null) {levelDb.close();}
		
		if (recordCursor != null) {	recordCursor.close();}
		if(recordDb!=null) {recordDb.close();}
		
		timerTicks = 0;
		timer_stop();
    	finish();		
    	SoundPlayer.stop();
    }	
    
	 /**
	  * Runs when the user returns from the opened link: it refreshes the balance, then toasts
	  * errorMessages[1] when too few ticks passed or calls ok(). Because ok() resets timerTicks to
	  * 0, the ok() in the following onResume takes the short branch and does not credit twice.
	  */
	 @Override
	 protected void onRestart() {
		 super.onRestart();
		 try {
				akchaPrefs = getSharedPreferences("Pref_akcha", Activity.MODE_PRIVATE);//всегда перечитываем
		    	// MODE_PRIVATE: file can only be accessed by the calling application
		    	akchaValue = akchaPrefs.getString("akcha", "");
		    	moneyButton.setText(""+Integer.valueOf(DecodeInt.decode(akchaValue.getBytes(), "")));
		} catch (Exception ex) {
			toaster.popToast(errorMessages[15]+" "+ex);
			moneyButton.setText("Hacker");
	    }
		
		if(timerTicks<Integer.parseInt(tickLimit)){
			 toaster.popBurntToast(errorMessages[1]);
		 } else {
			 ok();
		 }
	 }
	 
	 /**
	  * Runs after onCreate and after every return; with ticks below the limit, ok() only stops the
	  * timer and rechecks installs.
	  */
	 @Override
	 protected void onResume() {
		 super.onResume();
		 ok();
	 }
		
		/**
		 * Shows the video as soon as it loads, completing the load started from DialogVideo's ok
		 * area.
		 */
		@Override
		public void onRewardedVideoAdLoaded() {
			rewardedVideoAd.show();
		}

		@Override
		public void onRewardedVideoAdOpened() {
		}

		@Override
		public void onRewardedVideoStarted() {
		}

		@Override
		public void onRewardedVideoAdClosed() {
		}

		/**
		 * Credits videoRewardAmount when the video grants its reward, then shows the new total and
		 * plays a sound.
		 */
		@Override
		public void onRewarded(RewardItem reward) {
			toaster.popBurntToast(errorMessages[21]);
			moneyButton.setText(""+addAkcha(videoRewardAmount));
			soundPlayer.mone();
		}

		@Override
		public void onRewardedVideoAdLeftApplication() {
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
		}

		@Override
		public void onRewardedVideoCompleted() {
		}
}
