package caldavex.nazarethillit;

/**
 * BrowserActivity for links with webbrowser=1: its bar shows the page's title.
 */
public class WebbrowserActivity extends BrowserActivity {
}
