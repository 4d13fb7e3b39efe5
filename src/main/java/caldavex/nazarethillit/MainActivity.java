/*
 * Starts OneSignal, hands the WebView to WebHelper with the third flag false and loads the chosen
 * page. Activity results are forwarded to WebHelper.
 */
package caldavex.nazarethillit;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.onesignal.OneSignal;

/**
 * The site in a WebView, on its home page or on the "link" that SplashActivity hands on. The splash
 * view covers it until the first page has finished.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        WebView webView = (WebView) findViewById(R.id.webView);
        WebHelper.setupWebView(webView, this, false);
        String link = getIntent().getStringExtra("link");
        if (link == null || link.equals("")) {
            link = WebHelper.getSiteUrl() + "?app=1";
        }
        webView.loadUrl(link);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on, as BrowserActivity does.
        WebHelper.onFileChooserResult(requestCode, resultCode, data);
    }
}
