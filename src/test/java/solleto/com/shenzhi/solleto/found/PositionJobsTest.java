/*
 * Covers PositionListActivity paging, PositionDetailActivity and DynamicDetailActivity under
 * Robolectric against the StandIn server, with each test starting as a guest. Paging is driven by
 * calling SmartRefreshLayout's stored load-more and refresh listeners, read by reflection, instead
 * of dragging the view. Lists are measured through count(), and rows come from row(), which lays
 * the window out at 1080 by 1920 before asking for a view holder. StandIn.settle runs after every
 * test.
 */
package solleto.com.shenzhi.solleto.found;

import static solleto.com.shenzhi.solleto.StandIn.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solleto.com.shenzhi.solleto.R;
import solleto.com.shenzhi.solleto.StandIn;
import solleto.com.shenzhi.solleto.cache.UserCache;
import solleto.com.shenzhi.solleto.content.found.DynamicDetailActivity;
import solleto.com.shenzhi.solleto.content.found.PositionDetailActivity;
import solleto.com.shenzhi.solleto.content.found.PositionListActivity;

/** An article's position list and a position's detail; the dynamic detail with share (seed/found.json). */
@RunWith(RobolectricTestRunner.class)
public class PositionJobsTest {

    @Before
    public void setUp() {
        StandIn.server();
        // Clearing the user keeps the join checks on the login path.
        UserCache.Companion.clearUserInfo();
    }

    @After
    public void letCallsComeBack() {
        StandIn.settle();
    }

    /** Ten positions a page, the next page appended, a refresh starts again; a row opens its detail. */
    @Test
    public void positionListAndDetail() throws Exception {
        Activity a = Robolectric.buildActivity(PositionListActivity.class, new Intent().putExtra("article_id", "1")).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_simple);
        // The first page holds ten positions of article 1.
        StandIn.await("page 1", () -> count(rv) == 10);
        // The load-more listener on the next line is called directly, the same as the layout would
        // call it after a drag.
        SmartRefreshLayout srl = a.findViewById(R.id.srl_simple);
        ((OnLoadMoreListener) listener(srl, "mLoadMoreListener")).onLoadMore(srl);
        // The next page is appended: ten plus the remaining six gives 16 rows.
        StandIn.await("page 2", () -> count(rv) == 16);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_show_all).getVisibility());
        ((OnRefreshListener) listener(srl, "mRefreshListener")).onRefresh(srl);
        // A refresh starts again from page one, so the list drops back to ten rows.
        StandIn.await("refreshed", () -> count(rv) == 10);

        click(row(a, rv, 0));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(PositionDetailActivity.class.getName(), open.getComponent().getClassName());
        // The captured intent is reused as is, so the position extras set by the list reach the
        // detail.
        Activity d = Robolectric.buildActivity(PositionDetailActivity.class, open).setup().get();
        StandIn.await("detail", () -> !text(d, R.id.tv_position_name).isEmpty());
        assertEquals("综合管理岗", text(d, R.id.tv_position_name));
        assertEquals("广州市财政局", text(d, R.id.tv_company));
        assertTrue(text(d, R.id.tv_content).contains("会计学"));
    }

    /** A notice without positions shows the empty view; an unknown position shows the stand-in's refusal. */
    @Test
    public void noPositionsAndUnknownPosition() {
        Activity a = Robolectric.buildActivity(PositionListActivity.class, new Intent().putExtra("article_id", "3")).setup().get();
        StandIn.await("empty", () -> a.findViewById(R.id.ll_data_empty).getVisibility() == View.VISIBLE);
        // count() gives 0 both with no adapter and with an empty one, so this holds in either
        // case.
        assertEquals(0, count(a.findViewById(R.id.rv_simple)));
        // Id 999 has no position, so the server's refusal toast is awaited.
        Robolectric.buildActivity(PositionDetailActivity.class, new Intent().putExtra("id", "999")).setup();
        StandIn.await("refusal", () -> "职位不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A dynamic (title "3") shows under its category with its courses and disclaimer; share copies its link. */
    @Test
    public void dynamicDetailAndShare() {
        // The title extra "3" selects the dynamic category, while id "4" selects the dynamic.
        Activity a = Robolectric.buildActivity(DynamicDetailActivity.class, new Intent().putExtra("id", "4").putExtra("title", "3")).setup().get();
        StandIn.await("dynamic", () -> !text(a, R.id.tv_main_name).isEmpty());
        assertEquals("2027年国考报名人数统计", text(a, R.id.tv_main_name));
        assertEquals("考试动态 · 考试动态", text(a, R.id.tv_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cv_recommend_lesson).getVisibility());
        assertEquals(1, count(a.findViewById(R.id.rv_recommend_lesson)));
        assertTrue(text(a, R.id.tv_disclaimers).startsWith("本文信息来源于"));
        click(a.findViewById(R.id.iv_title_setting));
        // The dialog is checked both for existence and for its copy-link view before that view is
        // clicked.
        StandIn.await("share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_link) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_link));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is built from the dynamic's id 4.
        assertEquals("https://m.find.example/article/detail/id/4.html", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Joining the study group from a dynamic needs a login. */
    @Test
    public void dynamicJoinNeedsLogin() {
        Activity a = Robolectric.buildActivity(DynamicDetailActivity.class, new Intent().putExtra("id", "4").putExtra("title", "3")).setup().get();
        StandIn.await("dynamic", () -> !text(a, R.id.tv_main_name).isEmpty());
        click(a.findViewById(R.id.tv_jiaqun));
        StandIn.await("login asked", () -> {
            // Peeking at the application's queue also catches a start made from a context other
            // than the activity.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().endsWith("LoginActivity");
        });
    }

    // ---- helpers

    private static Object listener(SmartRefreshLayout srl, String field) throws Exception {
        // Reads a private SmartRefreshLayout field by name; renaming the field makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field f = SmartRefreshLayout.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(srl);
    }

    private static int count(RecyclerView rv) {
        // Returns 0 when no adapter is set yet.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static View row(Activity a, RecyclerView rv, int position) {
        View root = a.getWindow().getDecorView();
        // The layout is repeated before each lookup because rows bound since the last pass have no
        // holder; the main looper is not idled here.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
