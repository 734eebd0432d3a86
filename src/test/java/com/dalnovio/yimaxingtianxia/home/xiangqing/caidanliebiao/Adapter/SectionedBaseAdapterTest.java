/*
 * Builds a MainSectionedAdapter over two sections and five dishes listed in interleaved order,
 * then checks the flat row layout. Each section takes a header row followed by its own dishes,
 * taken by ttname in their list order.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SectionedBaseAdapterTest {
    private MainSectionedAdapter adapter;
    private ArrayList<JSONObject> dishes = new ArrayList<JSONObject>();

    /**
     * Each dish is also appended to dishes, which keeps the interleaved order that the getItem
     * assertions index into.
     */
    private JSONObject dish(String name, String section) throws Exception {
        JSONObject o = new JSONObject().put("name", name).put("ttname", section);
        dishes.add(o);
        return o;
    }

    @Before
    public void setUp() throws Exception {
        // 菜单按 ttname 分组，原始顺序交错：热菜 3 道、凉菜 2 道
        dish("宫保鸡丁", "热菜");
        dish("拍黄瓜", "凉菜");
        dish("鱼香肉丝", "热菜");
        dish("皮蛋豆腐", "凉菜");
        dish("回锅肉", "热菜");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Section order comes from the name list, 热菜 first; the trailing 0 and "" are passed as
        // they stand.
        adapter = new MainSectionedAdapter(activity, new ArrayList<String>(Arrays.asList("热菜", "凉菜")), dishes, 0, "");
    }

    @Test
    public void eachSectionTakesAHeaderRowThenItsItems() {
        // 2 headers + 3 热菜 + 2 凉菜 = 7 rows: positions 0 to 3 belong to section 0 (header, then
        // three dishes) and positions 4 to 6 to section 1.
        assertEquals(7, adapter.getCount());
        int[] sections = {0, 0, 0, 0, 1, 1, 1};
        for (int p = 0; p < sections.length; p++) {
            assertEquals("position " + p, sections[p], adapter.getSectionForPosition(p));
        }
        // One past the last row maps to -1 rather than throwing.
        assertEquals(-1, adapter.getSectionForPosition(7));
    }

    @Test
    public void headerRowsHaveNoItemAndItemRowsMapIntoTheirSection() {
        assertTrue(adapter.isSectionHeader(0));
        assertTrue(adapter.isSectionHeader(4));
        assertNull(adapter.getItem(0));
        // dishes indices 0, 2 and 4 are 热菜, and 1 and 3 are 凉菜. For example, row 3 is the third
        // 热菜, dishes.get(4), and row 6 is the second 凉菜, dishes.get(3).
        assertEquals(dishes.get(0), adapter.getItem(1));
        assertEquals(dishes.get(4), adapter.getItem(3));
        assertEquals(dishes.get(1), adapter.getItem(5));
        assertEquals(dishes.get(3), adapter.getItem(6));
        // Headers share one view type and dish rows use another, so a recycled row is never reused
        // across the two kinds.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(4));
        assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(5));
    }
}
