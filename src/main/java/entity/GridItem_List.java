package entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the menu tiles and hands out their colours and texts as two arrays in the same order, so
 * index i of both arrays describes tile i.
 */
public class GridItem_List {

    private List<GridItem> gridItems = new ArrayList<GridItem>();

    public void setGridItems(List<GridItem> gridItems) {
        this.gridItems = gridItems;
    }

    public String[] getItemsColors() {
        String[] colors = new String[gridItems.size()];
        for (int i = 0; i < gridItems.size(); i++) {
            colors[i] = gridItems.get(i).getGridColor();
        }
        return colors;
    }

    public String[] getItemsTexts() {
        String[] texts = new String[gridItems.size()];
        for (int i = 0; i < gridItems.size(); i++) {
            texts[i] = gridItems.get(i).getGridText();
        }
        return texts;
    }
}
