/*
 * Shows a grid of color strings inside a DrawHighActivity. newInstance puts the list into the
 * arguments bundle, onCreate reads it back, and onActivityCreated hands it to a ColorAdapter. A
 * tap sends the matching string to the activity's selectColor, and a touch on the top strip hides
 * the activity's color panel.
 */
package company.szkj.quickdraw.draw.high;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.vellatec.platform.utils.LogUtil;

import company.szkj.quickdraw.R;

import java.util.ArrayList;

public class HighColorFragment extends Fragment implements AdapterView.OnItemClickListener {

  private GridView mGridView;
  private ColorAdapter mAdapter;

  private View viewTop;

  private static final String COLOR_LIST = "color_list";
  private ArrayList<String> colors;

  /**
   * The list travels as a Serializable argument, so the framework can restore it when it recreates
   * the fragment.
   */
  public static HighColorFragment newInstance(ArrayList<String> colors) {
    HighColorFragment mFragment = new HighColorFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(COLOR_LIST, colors);
    mFragment.setArguments(bundle);
    return mFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments returns null for a fragment built without newInstance, and this line would then
    // throw; create the fragment through newInstance.
    colors = (ArrayList<String>) getArguments().getSerializable(COLOR_LIST);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.high_fragment_color, container, false);
    viewTop = view.findViewById(R.id.color_view_top);
    mGridView = view.findViewById(R.id.color_gv_color);
    // An empty ColorDrawable replaces the default selector, so a tapped swatch shows no pressed
    // highlight.
    mGridView.setSelector(new ColorDrawable());
    mGridView.setOnItemClickListener(this);
    viewTop.setOnTouchListener(new View.OnTouchListener() {
      // Hides the host's color panel on any touch of the top strip. It returns false, so the touch
      // is not consumed. The cast fails unless the host is a DrawHighActivity.
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        ((DrawHighActivity) getActivity()).getViewColor().setVisibility(View.GONE);
        return false;
      }
    });
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mAdapter = new ColorAdapter(getActivity());
    mGridView.setAdapter(mAdapter);
    // The adapter gets the same list that onItemClick indexes, so a grid position maps straight to
    // its color string.
    mAdapter.appendList(colors);
  }

  /**
   * Forwards the tapped color to the host. Like the touch handler, this needs a DrawHighActivity
   * host.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    LogUtil.e("qx_hh", colors.size() + "position" + position);
    ((DrawHighActivity) getActivity()).selectColor(colors.get(position));
  }
}
