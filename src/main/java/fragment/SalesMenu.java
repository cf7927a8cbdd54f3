/*
 * Builds a sales menu grid whose tiles depend on the permissions of the user passed in the
 * fragment arguments, then opens the matching sales screen when a tile is tapped. onCreateView
 * reads the user first, adds one tile for each granted function ID "11", "12" and "13", and hands
 * the tile texts and colors to MenuGridAdapter. The click handler identifies a tile by its text,
 * checks the permission again and swaps the chosen fragment into fl_Container on the back stack,
 * passing the same user along.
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
import entity.Permission;
import entity.User;

import java.util.ArrayList;

import utility.Utility;

public class SalesMenu extends Fragment {

    View myFragmentView;
    MenuGridAdapter adapter;
    GridView gridView;
    User user_Entity;

    public SalesMenu() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before any CheckPermission call, because that method reads this user's
        // permission list.
        user_Entity = getArguments().getParcelable("user_entity");

        // Colors are handed out in tile order, not per function, so a tile's color depends on
        // which tiles before it were granted.
        String[] colors = new String[] {
                "#459dd8", "#b80054", "#852cad", "#3f124c",  "#d7c90d", "#4fac1d",
                "#3f124c", "#852cad", "#4fac1d"
        } ;

        int color_index = 0;

        GridItem_List grid_list = new GridItem_List();

        ArrayList<GridItem> gridItems = new ArrayList<>();
        if (CheckPermission("11")) {
            GridItem grid_item = new GridItem();
            grid_item.setGridText(getString(R.string.offline_sales));
            grid_item.setGridColor(colors[color_index]);
            // Advances the color index and wraps to 0 after the ninth entry; with at most three
            // tiles only the first three colors are ever reached. Example: if only "12" and "13"
            // are granted, online sales takes colors[0] and direct top-up takes colors[1].
            color_index = color_index == colors.length - 1 ? 0 : color_index + 1;
            gridItems.add(grid_item);
        }
        if (CheckPermission("12")) {
            GridItem grid_item = new GridItem();
            grid_item.setGridText(getString(R.string.online_sales));
            grid_item.setGridColor(colors[color_index]);
            color_index = color_index == colors.length - 1 ? 0 : color_index + 1;
            gridItems.add(grid_item);
        }
        if (CheckPermission("13")) {
            GridItem grid_item = new GridItem();
            grid_item.setGridText(getString(R.string.direct_topup));
            grid_item.setGridColor(colors[color_index]);
            color_index = color_index == colors.length - 1 ? 0 : color_index + 1;
            gridItems.add(grid_item);
        }
        grid_list.setGridItems(gridItems);
        // The adapter takes parallel arrays, so position i in gridText and gridColors describes
        // the same tile, and pos in the click handler indexes gridText the same way.
        String[] gridColors = grid_list.getItemsColors();
        final String[] gridText = grid_list.getItemsTexts();

        myFragmentView = inflater.inflate(R.layout.menu, container, false);
        adapter = new MenuGridAdapter(getActivity(), gridText, gridColors);
        gridView = (myFragmentView.findViewById(R.id.gv_Menu));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The tile is recognised by comparing its text with the localized strings, so tile
                // texts must stay distinct; a text matching none of them does nothing.
                String g_text = gridText[pos];
                if (g_text.equals(getString(R.string.offline_sales))) {
                    // Permission is checked again at tap time; a denied check shows the no-access
                    // message instead of opening the screen.
                    if (CheckPermission("11")) {
                        Fragment fragment = new OfflineSales();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("user_entity", user_Entity);
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment)
                                .addToBackStack(null).commit();
                    }
                    else {
                        Utility.normal(getActivity(), getString(R.string.no_access)).show();
                    }
                } else if (g_text.equals(getString(R.string.online_sales))) {
                    if (CheckPermission("12")) {
                        // Online sales and direct top-up also need Utility.isConnected to report a
                        // connection, while offline sales does not; without one only a toast is
                        // shown.
                        if (Utility.isConnected(getActivity())) {
                            Fragment fragment = new OnlineSales();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("user_entity", user_Entity);
                            fragment.setArguments(bundle);
                            // The "Online Sales" tag lets this fragment be looked up by tag later,
                            // and addToBackStack(null) lets Back return to this menu.
                            getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment, "Online Sales")
                                    .addToBackStack(null).commit();
                        } else {
                            Utility.showToast(getActivity(), getResources().getString(R.string.alert_need_internet_connection));
                        }
                    }
                        else {
                        Utility.normal(getActivity(), getString(R.string.no_access)).show();
                    }

                } else if (g_text.equals(getString(R.string.direct_topup))) {
                    if (CheckPermission("13")) {
                        if (Utility.isConnected(getActivity())) {
                            Fragment fragment = new DirectTopUp();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("user_entity", user_Entity);
                            fragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment)
                                    .addToBackStack(null).commit();
                        } else {
                            Utility.showToast(getActivity(), getResources().getString(R.string.alert_need_internet_connection));
                        }
                    } else {
                        Utility.normal(getActivity(), getString(R.string.no_access)).show();
                    }
                }
            }
        });

        return myFragmentView;
    }

    // Only the first permission entry with a matching function ID is considered
    private boolean CheckPermission(String permission_Id) {
        // Gives true only when the first entry whose function ID equals permission_Id, ignoring
        // case, has access exactly "1"; any other access value, no matching entry, or an empty
        // list gives false.
        boolean has_permission = false;
        for (int i = 0; i < user_Entity.getPermissions().getPermission().size(); i++) {
            Permission permission = user_Entity.getPermissions().getPermission().get(i);

            String function_Id = permission.getFunctionID();

            if (function_Id.equalsIgnoreCase(permission_Id)) {
                String access = permission.getAccess();

                if (access.equals("1")) {
                    has_permission = true;
                }
                break;
            }
        }

        return has_permission;
    }
}
