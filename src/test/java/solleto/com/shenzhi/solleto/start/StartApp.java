/*
 * Walks a fresh install through its first start in Robolectric and records each screen on the way.
 * startTheApp clears the saved preferences, then builds each activity by hand from the intent the
 * previous one started, so the steps must run in this order. item waits for a list row with a
 * given label so it can be clicked after the capture. show gathers the visible texts through
 * collect and draws the screen into a PNG inside dir, which every capture shares.
 */
package solleto.com.shenzhi.solleto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.content.MainActivity;
import solleto.com.shenzhi.solleto.content.WelcomeActivity;
import solleto.com.shenzhi.solleto.content.home.ChooseCityActivity;
import solleto.com.shenzhi.solleto.content.home.ChooseExamActivity;
import solleto.com.shenzhi.solleto.content.person.LoginActivity;

/**
 * Starts the app from its launcher on a first start, against the stand-in server, the way a new
 * user goes: privacy terms, city, exam category, the main screen, then the study tab's login.
 * Prints the texts each screen shows and saves a PNG of each under target/start-app/
 * (-Dstartapp.dir=DIR to change). Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Read once per test instance; the test creates the folder, and each capture overwrites any
     * earlier PNG of the same name.
     */
    private final File dir = new File(System.getProperty("startapp.dir", "target/start-app"));

    @Test
    public void startTheApp() throws IOException {
        // The server is set up before any activity exists, because the awaits below depend on its
        // answers.
        StandIn.server();
        // Clearing this preferences file makes the run a first start: no privacy agreement and no
        // kept city, so the welcome screen shows its dialog.
        SPUtils.getInstance("shenzhi_education").clear(true);
        dir.mkdirs();

        // setup() runs create, start and resume, so the privacy dialog is already showing when it
        // returns.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        show("1-privacy", privacy.getWindow().getDecorView());
        // Confirming the terms makes the welcome screen start its next activity, which
        // next(welcome) then takes.
        privacy.findViewById(R.id.tv_tip_confirm).performClick();

        // On a first start this MainActivity only starts the city picker, so it is built just to
        // obtain that intent.
        Activity first = Robolectric.buildActivity(MainActivity.class, next(welcome)).setup().get();
        ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, next(first)).setup().get();
        // The row is found before the capture, so the list has already rendered its items when the
        // picture is taken.
        View cityItem = item(city, "北京", R.id.rv_city_a_g);
        show("2-choose-city", city.getWindow().getDecorView());
        cityItem.performClick();

        ChooseExamActivity exam = Robolectric.buildActivity(ChooseExamActivity.class, next(city)).setup().get();
        View cateItem = item(exam, "公务员", R.id.rv_writing);
        show("3-choose-exam", exam.getWindow().getDecorView());
        cateItem.performClick();
        // The click loads sub-categories first, and the main screen is started only after they
        // arrive, so the test waits for a started intent.
        StandIn.await("the sub-categories", () -> shadowOf(exam).peekNextStartedActivity() != null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(exam)).setup().get();
        StandIn.await("the home tab", () -> {
            TabLayout tabs = main.findViewById(R.id.tab_sub_cate);
            return tabs != null && tabs.getTabCount() > 0;
        });
        // A fixed pause: this condition turns true only 1500 ms after this line, which gives the
        // home page's later loads time to finish before the picture.
        long settle = System.currentTimeMillis() + 1500;
        StandIn.await("the home page to settle", () -> System.currentTimeMillis() > settle);
        show("4-main-home", main.getWindow().getDecorView());

        // The study tab needs a login, so clicking it starts LoginActivity for a result; the
        // intent is taken from that record instead of from next.
        main.findViewById(R.id.rb_book).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        show("5-login", login.getWindow().getDecorView());
    }

    private static Intent next(Activity activity) {
        // This consumes the intent, so each call sees the activity's following start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for a list item with the text. */
    private static View item(Activity activity, String text, int list) {
        // A one-slot array lets the lambda pass the row out, because it can only capture
        // effectively final locals.
        View[] found = new View[1];
        StandIn.await(text, () -> {
            RecyclerView rv = activity.findViewById(list);
            // Only rows currently attached as children are searched, so a row scrolled out of view
            // is not found; if several rows match, the last one wins.
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView label = rv.getChildAt(i).findViewById(R.id.cb_content);
                if (text.contentEquals(label.getText())) found[0] = rv.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Prints the shown texts of the screen and saves its picture. */
    private void show(String name, View root) throws IOException {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + ": " + String.join(" | ", texts));
        // The bitmap takes the root's laid-out size; for the configured w360dp-h640dp-xhdpi
        // screen, a full decor view is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first makes transparent areas show as white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getAbsolutePath());
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any of its ancestors is not visible, so each hidden
        // subtree is skipped whole.
        if (!view.isShown()) return;
        // Empty texts are left out; the walk is depth-first, parent before children, so texts come
        // out in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
