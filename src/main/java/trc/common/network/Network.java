/*
 * Supplies the server connection. A one-time setup replaces the process-wide default HTTPS socket
 * factory with one whose key store holds only the certificate in trusted.pem. A reachability test
 * caches whether an active network is connected. open_server_connection builds connections from
 * the string table's ServerAddress.
 */
package trc.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import trc.common.debug.Debug;
import trc.common.utility.StringTable;

/**
 * The connection to the server: its trusted certificate and whether a network is there.
 */
public class Network
{
    private static volatile boolean networkAvailable;

    // Makes every HTTPS connection trust the server's certificate from the assets.
    public static void initialize_https_url_connection_with_trusted_store(Context context)
    {
        try (InputStream in = context.getAssets().open("trusted.pem"))
        {
            KeyStore trustedStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so the certificate from the asset is the
            // only entry.
            trustedStore.load(null, null);
            trustedStore.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trustedStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers.getTrustManagers(), null);
            // This applies to every HttpsURLConnection created afterwards, so it must run before
            // the first login or update.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        }
        catch (Exception e)
        {
            // On any failure the default socket factory stays as it was, because setting it is the
            // last step.
            Debug.log("NETWORK", "Could not set up the trusted store: " + e);
        }
    }

    public static void perform_network_reachability_test(Context context)
    {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The value is a snapshot taken when this runs; it does not follow later network changes.
        networkAvailable = info != null && info.isConnected();
    }

    public static boolean network_is_available()
    {
        return networkAvailable;
    }

    // The path is added to the string table's ServerAddress.
    public static HttpsURLConnection open_server_connection(String path) throws IOException
    {
        // Requires the string table to be loaded, because stringForKey reads the table directly.
        return (HttpsURLConnection) new URL(StringTable.stringForKey("ServerAddress") + path).openConnection();
    }
}
