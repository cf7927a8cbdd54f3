/*
 * Reads the user from the fragment arguments, adds a tile for each report that user is permitted,
 * colours the tiles from a fixed palette in the order they are added, and shows them in a grid
 * through MenuGridAdapter. A tap turns the tile's text back into a report fragment, which replaces
 * the contents of fl_Container on the back stack and receives the same user. The tile order is set
 * only by the order of the permission checks below.
 */
package fragment;

import adapter.MenuGridAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welrario.R;

import entity.GridItem;
import entity.GridItem_List;
import entity.User;

import java.util.ArrayList;

import utility.Utility;

/**
 * Builds the reports grid, one tile for each report the user in the "user_entity" argument may
 * open: 18 summary, 23 the user's own balance requests, 27 transfer history, 28 balance statement
 * and 32 the merchants' balance requests. That last list allows acting on the requests only when
 * permission 24 is also granted.
 */
public class ReportsMenu extends Fragment {

    View myFragmentView;
    MenuGridAdapter adapter;
    GridView gridView;
    User user_Entity;

    /**
     * Fragments need a public no-argument constructor, because the framework uses it to recreate
     * them; the user always arrives through the arguments, never through a constructor.
     */
    public ReportsMenu() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No null check, so this fragment must be created with a bundle holding a User under
        // "user_entity".
        user_Entity = getArguments().getParcelable("user_entity");

        // Nine colours for at most five tiles, so the wrap to 0 never happens today. Colours
        // follow the granted tiles, not the reports: if only 23 and 28 are granted, follow-request
        // gets "#459dd8" and balance statement "#b80054".
        String[] colors = new String[] {
                "#459dd8", "#b80054", "#852cad", "#3f124c", "#d7c90d", "#4fac1d",
                "#3f124c", "#852cad", "#4fac1d"
        };

        int color_index = 0;

        GridItem_List grid_list = new GridItem_List();

        ArrayList<GridItem> gridItems = new ArrayList<>();
        if (Utility.checkPermission("18", user_Entity)) {
            GridItem grid_item = new GridItem();
            grid_item.setGridText(getString(R.string.summary_report));
            grid_item.setGridColor(colors[color_index]);
            // color_index moves on only when a tile is actually added, and after index 8 it would
            // start again at 0.
            color_index = color_index == colors.length - 1 ? 0 : color_index + 1;
            gridItems.add(grid_item);
        }
        if (Utility.checkPermission("23", user_Entity)) {
            GridItem grid_item = new GridItem();
            grid_item.setGridText(getString(R.string.follow_request));
            grid_item.setGridColor(colors[color_index]);
            color_index = color_index == colors.length - 1 ? 0 : color_index + 1;
            gridItems.add(grid_item);
        }
        if (Utility.checkPermission("27", user_Entity)) {
            GridItem grid_item = new GridItem();
            grid_item.setGridText(getString(R.string.transfer_history));
            grid_item.setGridColor(colors[color_index]);
            color_index = color_index == colors.length - 1 ? 0 : color_index + 1;
            gridItems.add(grid_item);
        }
        if (Utility.checkPermission("28", user_Entity)) {
            GridItem grid_item = new GridItem();
            grid_item.setGridText(getString(R.string.balance_statement));
            grid_item.setGridColor(colors[color_index]);
            color_index = color_index == colors.length - 1 ? 0 : color_index + 1;
            gridItems.add(grid_item);
        }
        if (Utility.checkPermission("32", user_Entity)) {
            GridItem grid_item = new GridItem();
            grid_item.setGridText(getString(R.string.merchants_requests));
            grid_item.setGridColor(colors[color_index]);
            color_index = color_index == colors.length - 1 ? 0 : color_index + 1;
            gridItems.add(grid_item);
        }
        grid_list.setGridItems(gridItems);
        String[] gridColors = grid_list.getItemsColors();
        // Final, so the click listener can read it; pos indexes this array, which also fed the
        // adapter.
        final String[] gridText = grid_list.getItemsTexts();

        // The view is inflated again on each onCreateView, so the grid always matches the user's
        // current permissions.
        myFragmentView = inflater.inflate(R.layout.menu, container, false);
        adapter = new MenuGridAdapter(getActivity(), gridText, gridColors);
        gridView = (myFragmentView.findViewById(R.id.gv_Menu));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Matched by text, as in the other menus, since omitted tiles shift positions.
                String g_text = gridText[pos];
                Fragment fragment = null;
                // The texts come from getString here as well as when the tiles were built, so the
                // match holds in either UI language, provided no two report titles share a text.
                if (g_text.equals(getString(R.string.summary_report))) {
                    if (Utility.checkPermission("18", user_Entity)) {
                        fragment = new Summary_Report();
                    }
                } else if (g_text.equals(getString(R.string.follow_request))) {
                    if (Utility.checkPermission("23", user_Entity)) {
                        fragment = new Follow_Request();
                    }
                } else if (g_text.equals(getString(R.string.transfer_history))) {
                    if (Utility.checkPermission("27", user_Entity)) {
                        fragment = new Transfer_history();
                    }
                } else if (g_text.equals(getString(R.string.balance_statement))) {
                    if (Utility.checkPermission("28", user_Entity)) {
                        fragment = new Balance_Statement();
                    }
                } else if (g_text.equals(getString(R.string.merchants_requests))) {
                    if (Utility.checkPermission("32", user_Entity)) {
                        if (Utility.checkPermission("24", user_Entity)) {
                            fragment = new Manage_Requests();
                        } else {
                            fragment = new Manage_Requests_No_Action();
                        }
                    }
                }

                // The permission is checked again on click. Every report asks the service, so
                // none opens without a connection.
                if (fragment == null) {
                    // Reached when the permission has been withdrawn since the grid was built or
                    // the text matches no branch; this check comes before the connection check, so
                    // an offline user still sees the no-access message.
                    Utility.normal(getActivity(), getString(R.string.no_access)).show();
                } else if (Utility.isConnected(getActivity())) {
                    Bundle bundle = new Bundle();
                    // The report gets the user under the same key this menu read it from.
                    bundle.putParcelable("user_entity", user_Entity);
                    fragment.setArguments(bundle);
                    // addToBackStack lets Back return to this menu instead of leaving the screen.
                    getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment)
                            .addToBackStack(null).commit();
                } else {
                    Utility.showToast(getActivity(), getResources().getString(R.string.alert_need_internet_connection));
                }
            }
        });

        return myFragmentView;
    }
}
