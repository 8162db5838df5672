package app.example.android.trivialdrivesample.util;

/** Stand-in for the billing sample's broadcast helper: only the listener that the screens implement. */
public class IabBroadcastReceiver {

    public interface IabBroadcastListener {

        void receivedBroadcast();

    }

}
