/*
 * Shows one page in a WebView that WebHelper sets up, with an up arrow that closes the screen.
 * File-chooser results go back to WebHelper. The third setupWebView argument is true only when the
 * running class is WebbrowserActivity, so both screens share this code.
 */
package caldavex.nazarethillit;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * A site page that WebHelper.openUrl opens in its own screen, from the "url" extra, with a way back
 * in its bar.
 */
public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.webView);
        WebHelper.setupWebView(webView, this, this instanceof WebbrowserActivity);
        // The page comes only from the "url" extra of the starting intent.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to WebHelper with its request code, unfiltered by this screen.
        WebHelper.onFileChooserResult(requestCode, resultCode, data);
    }
}
