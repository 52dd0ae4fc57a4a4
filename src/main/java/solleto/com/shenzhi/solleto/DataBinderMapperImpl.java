/*
 * Maps data-binding layouts and binding-variable ids for this module, which registers no layouts
 * of its own. The tag table and the layout-id table are both empty, so both getDataBinder
 * overloads return null and getLayoutId returns 0. collectDependencies hands back three other
 * mappers that can resolve layouts. convertBrIdToString is the one lookup with data: a fixed table
 * of nine variable names.
 */
package solleto.com.shenzhi.solleto;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Layout ids whose root views must carry a tag. It starts and stays empty, so get() returns the
   * default 0 for every id and the tag checks below never throw.
   */
  private static final SparseIntArray layoutsNeedingTag;

  static {
    layoutsNeedingTag = new SparseIntArray(0);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.baijiayun.live.ui.DataBinderMapperImpl());
    result.add(new com.baijiayun.liveuibase.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    if (layoutsNeedingTag.get(layoutId) > 0) {
      Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    // A null or empty view array yields null before view[0] is read.
    if (view == null || view.length == 0) {
      return null;
    }
    if (layoutsNeedingTag.get(layoutId) > 0) {
      Object tag = view[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Any tag is missing from the empty HashMap, gives null here and is reported as 0.
    Integer tmpVal = LayoutIdHolder.ids.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 through 8 map to names; any other id returns null.
    String tmpVal = BrIdHolder.names.get(localId);
    return tmpVal;
  }

  private static class BrIdHolder {
    static final SparseArray<String> names = new SparseArray<String>(9);

    static {
      names.put(0, "_all");
      names.put(1, "adapter");
      names.put(2, "errorFragment");
      names.put(3, "errorModel");
      names.put(4, "handsupViewModel");
      names.put(5, "message");
      names.put(6, "pptviewmodel");
      names.put(7, "user");
      names.put(8, "viewmodel");
    }
  }

  private static class LayoutIdHolder {
    static final HashMap<String, Integer> ids = new HashMap<String, Integer>(0);
  }
}
