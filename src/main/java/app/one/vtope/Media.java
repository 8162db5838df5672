package app.one.vtope;

/** Where the app's servers and ad blocks are. The URLs are settings (system properties), so runs and tests point them elsewhere. */
public class Media {

    public static final String baseUrl = System.getProperty("server.url", "http://localhost:8080");

    public static final String youtubeRootUrl = System.getProperty("youtube.url", "https://www.googleapis.com/");

    public static final String bannerBlockId = "demo-banner";

    public static final String interstitialBlockId = "demo-interstitial";

    public static final String rewardedBlockId = "demo-rewarded";

}
