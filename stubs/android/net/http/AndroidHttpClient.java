// Stand-in for android.net.http.AndroidHttpClient, which Android 15 no longer holds: only what
// DownloadBitmap's shutdown check uses, on the real Apache HttpClient.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;

public final class AndroidHttpClient extends DefaultHttpClient {
}
