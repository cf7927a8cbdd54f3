/*
 * Holds a text string and a color string for a grid entry. Both are null until set, and the color
 * is kept as given, without parsing.
 */
package entity;

public class GridItem {

    String gridText;
    String gridColor;

    public String getGridColor() {
        return gridColor;
    }

    public void setGridColor(String gridColor) {
        this.gridColor = gridColor;
    }

    public String getGridText() {
        return gridText;
    }

    public void setGridText(String gridText) {
        this.gridText = gridText;
    }
}
