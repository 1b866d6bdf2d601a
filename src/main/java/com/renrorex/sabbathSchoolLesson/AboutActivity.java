/*
 * Shows a static "about" page inside a WebView. onCreate builds the whole HTML document as a
 * string, applies the user's saved font size and the zoom and scrollbar settings, and then loads
 * the markup. The font size comes from the default shared preferences under "pref_font_size". If
 * no value is saved, it falls back to a string resource parsed as an int. Pressing back just
 * finishes the activity.
 */
package com.renrorex.sabbathSchoolLesson;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * information about the app
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Assigned once in onCreate, after the layout is inflated, and only used there.
     */
    private WebView webView;

    /**
     * Replaces the default back handling; finish() ends this activity, so the user returns to
     * whatever activity is below it in the back stack.
     */
    @Override
    public void onBackPressed() {
        // closing activity with the back button
        Log.i("SSL", "About: Back button is pressed.");
        this.finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass setup must run before setContentView or the action bar calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual);
        // This lookup searches the layout set on the previous line, so it must come after
        // setContentView.
        webView = findViewById(R.id.manual);
        // The fallback argument is always evaluated, even when a saved value exists. It throws
        // NumberFormatException if the resource text is not an integer. For example, with a
        // resource value of "16" and nothing saved, the page uses size 16.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // load saved font size
        int saved_font_size = prefs.getInt("pref_font_size", Integer.parseInt(getString(R.string.default_font_size)));

        // Collects the page markup through the chained appends below; it is converted to a String
        // only when loaded.
        StringBuilder body = new StringBuilder();

        // getSupportActionBar() can return null when the theme provides no action bar. The catch
        // logs the failure, so the page still loads, just without the up button.
        try {
            // configure the support action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception e) {
            Log.e("SSL", "About act: Cannot set title name!", e);
        }

        // The markup is fixed text with no user input. The charset meta tag and the "UTF-8"
        // encoding passed at load time together keep the non-ASCII text rendering correctly.
        body.append("<html>")
                .append("<head>")
                .append("<meta http-equiv='content-type' content='text/html; charset=UTF-8' />")
                .append("</head>")
                .append("<body style='font-family: verdana,arial,sans-serif; text-align: justify'>")
                .append("<h2 align='center'>За приложението</h2>")
                .append("<p>Ако имате мнения, препоръки или проблеми с приложението, моля пишете на: <a href='mailto:office@lessons-app.example' target='_blank'>office@lessons-app.example</a><br /><br />")
                .append("<h2 align='center'>Изявление на ръководството на <br /> Издателство \"Светъл път\"</h2>")
                .append("Скъпи приятели на съботното училище, ")
                .append("<p>Преди време Издателството пусна по свое желание уроците за съботно училище в Интернет безплатно. По-късно спряхме свободния достъп и предложихме платен. Основната причина беше, че силно намаляха заявките, които събираме за полугодие, на базата на които определяме тиража. Оставаха стотици уроци, които бракувахме. Получихме обаждания от различни църкви, че се пропагандира да не се купуват уроци, защото ги има безплатно в Интернет и дори на някои места се разпечатвали и разпространявали на листове. Решихме, че по този начин вместо да помогнем ще навредим. Така сами си направихме капан. Веднъж ги пуснахме, след което ги спряхме и предизвикахме реакции. Ако целта ни е била само комерсиална, то тогава ние нямаше да ги пускаме изобщо. Интересно беше, че след спирането хората отново си поръчаха уроци, въпреки че някои ентусиасти се потрудиха да ги има в Интернет свободно. Допълнителните 300 броя над заявката, които бяха отпечатани, се свършиха и много хора останаха без уроци. За нас това е добър сигнал за повишаване на интереса към съботните уроци. <p>След обсъждане на въпроса за online уроците, за платен или свободен достъп, решихме да ги пуснем отново свободно. Нашата молба е да не се злоупотребява, защото това създава проблеми на Издателството като институция. Генералната конференция ни предоставя уроците, без да заплащаме авторски права, но ние инвестираме време и средства, за да ги приготвим за ползване, както на хартиен носител, така и за версията в Интернет. Ако някой смята, че може да подпомага финансово online публикуването, то може да го стори, както по досегашния начин, чрез заплащане през <b>ePay.bg</b>, така и чрез <b>превод по сметката на Издателството</b> или с <b>пощенски запис</b> с основание - <b>за съботни уроци</b>. Благодарим на всички за проявеното разбиране и търпение. <p>Молим ви, участвайте в дискусиите и вписвайте вашите мнения и коментари след материала за деня. <p>Възможно е да се публикуват и други версии на уроците в Интернет с известни разлики и редакции, за което ние не можем да гарантираме оригиналността на изданието. <p>Господ да ни даде мир и благодат да изучаваме съботните уроци и да развиваме истински братски взаимоотношения.<br /><br /><div align='right'><i>От ръководството на <a href='http://publisher.example' target='_blank'>издателство \"Светъл път\"</a></i></div></span>")
                .append("<h2 align='center'>Сметка</h2>")
                .append("<p>Банкова сметка на издателство \"Светъл път\":<br /></I>IBAN: BG00 EXMP 0000 0000 0000 00 (BGN)<br />BIC: UNCRBGSF<br />УниКредит Булбанк<br />Основание за превода: за съботни уроци<br /><br />За пощенски запис:<br />Адрес: Примерград 1000,<br />кв. \"Примерен\", ул. \"Първа\" 1,<br />Издателство \"Светъл път\"<br />Основание: за съботни уроци</p>")
                .append("<h2 align='center'>Подпомагане на Издателството (даряване на сума) - превод чрез ePay.bg</h2>")
                .append("<p><b>(трябва да сте регистриран клиент на <a href='https://epay.bg' target='_blank'>ePay.bg</a>):<br /><br /><a href='http://donations.example/ss_buy.php?time=25&user=DonationAccount' target='_blank'>Даряване на 5.00 лева</a><br /><br /><a href='http://donations.example/ss_buy.php?time=50&user=DonationAccount' target='_blank'>Даряване на 10.00 лева</a><br /><br /><a href='http://donations.example/ss_buy.php?time=100&user=DonationAccount' target='_blank'>Даряване на 20.00 лева</a></b>");

        // set the font size
        webView.getSettings().setDefaultFontSize(saved_font_size);

        // enable ZOOM mode
        webView.getSettings().setBuiltInZoomControls(true);

        // scrollbars drawn outside the content
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Scrollbars fade out while the page is idle and reappear during scrolling.
        webView.setScrollbarFadingEnabled(true);


        webView.loadDataWithBaseURL("file:///", body.toString(), "text/html", "UTF-8", "");
        // Loading is asynchronous, so this log can appear before the page has rendered.
        Log.v("SSL", "At AboutActivity");
    }
}
