/*
 * Turns the data of the launching intent into a "link" extra for MainActivity and then closes
 * itself. A url query parameter is passed on unchanged, and a missing or root path gives an empty
 * link. Any other path is joined to the site URL with an app=1 parameter, and launches without
 * data also get an empty link.
 */
package caldavex.nazarethillit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        overridePendingTransition(0,0);
        Uri data = getIntent().getData();
        if (data != null) {
            System.out.println("path: " + data.getPath());
            if (data.getQueryParameter("url") != null) {
                Intent intent = new Intent(this, MainActivity.class);
                String link = data.getQueryParameter("url");
                intent.putExtra("link", link);
                startActivity(intent);
            } else if (data.getPath() == null || data.getPath().equals("") || data.getPath().equals("/")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("link", "");
                startActivity(intent);
            } else {
                String followingURL;
                String path = data.getPath();
                if(!path.contains("?")){
                    followingURL = WebHelper.getSiteUrl() + path + "/?app=1";
                }
                else{
                    followingURL = WebHelper.getSiteUrl() + path + "&app=1";
                }
                followingURL = followingURL.replaceAll("(?<!:)//", "/");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("link", followingURL);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("link", "");
            startActivity(intent);
        }
        // Runs on every branch, so pressing back from MainActivity doesn't return to the splash.
        finish();
    }
}
