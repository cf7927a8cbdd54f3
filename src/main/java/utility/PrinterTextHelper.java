/*
 * Builds a ZPL label as one string. The constructor opens it with ^XA, and each WriteLine adds a
 * field made of ^FO x,y for the position, ^A0N,height,width for the font, ^FD and the text, and
 * ^FS. Every WriteLine then moves current_y down by row_separator, and getConfigs closes the label
 * with ^XZ. The cursor starts at 0,0 with a 20 by 20 font and a 30-dot row gap.
 */
package utility;

public class PrinterTextHelper {
    private int current_x, current_y, current_font_h, current_font_w, row_separator;
    private String config;

    public PrinterTextHelper(){
        this.current_x = 0;
        this.current_y = 0;
        this.current_font_w = 20;
        this.current_font_h = 20;
        this.row_separator = 30;
        this.config = "^XA";
    }

    public int getCurrent_x() {
        return current_x;
    }

    public void setCurrent_x(int current_x) {
        this.current_x = current_x;
    }

    public int getCurrent_y() {
        return current_y;
    }

    public void setCurrent_y(int current_y) {
        this.current_y = current_y;
    }

    public int getCurrent_font_h() {
        return current_font_h;
    }

    public void setCurrent_font_h(int current_font_h) {
        this.current_font_h = current_font_h;
    }

    public int getCurrent_font_w() {
        return current_font_w;
    }

    public void setCurrent_font_w(int current_font_w) {
        this.current_font_w = current_font_w;
    }

    public int getRow_separator() {
        return row_separator;
    }

    public void setRow_separator(int row_separator) {
        this.row_separator = row_separator;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Writes at the cursor with the current font. On a new helper, WriteLine("A") adds
     * "^FO0,0^A0N,20,20^FDA^FS" and moves current_y to 30, so the next line lands at ^FO0,30. The
     * text is inserted unescaped, so a caret inside it is read as the start of a ZPL command.
     */
    public void WriteLine(String text){
        this.config += "^FO" + this.current_x + "," + this.current_y + "^A0N," +
                this.current_font_h + "," + this.current_font_w + "^FD" + text + "^FS";
        this.current_y += row_separator;
    }

    public void WriteLine(String text, int font_h, int font_w){
        this.config += "^FO" + this.current_x + "," + this.current_y + "^A0N," +
                font_h + "," + font_w + "^FD" + text + "^FS";
        this.current_y += row_separator;
    }

    /**
     * The field goes at x_pos and y_pos, but current_y still advances from its own value, not from
     * y_pos, so later cursor-based lines do not continue below this one.
     */
    public void WriteLine(String text, int font_h, int font_w, int x_pos, int y_pos){
        this.config += "^FO" + x_pos + "," + y_pos + "^A0N," +
                font_h + "," + font_w + "^FD" + text + "^FS";
        this.current_y += row_separator;
    }

    /**
     * The position strings are inserted exactly as given, with no numeric check.
     */
    public void WriteLine(String text, String x_pos, String y_pos){
        this.config += "^FO" + x_pos + "," + y_pos + "^A0N," +
                this.current_font_h + "," + this.current_font_w + "^FD" + text + "^FS";
        this.current_y += row_separator;
    }

    /**
     * Adds ^XZ to the returned string only and leaves config unchanged, so more lines can still be
     * written afterwards, whereas getConfig returns the label without its terminator.
     */
    public String getConfigs() {
        return this.config + "^XZ";
    }
}
