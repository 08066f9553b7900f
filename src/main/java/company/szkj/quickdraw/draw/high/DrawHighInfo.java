/*
 * Plain holder for one drawing draft kept as JSON. Drawn and undone strokes are stored as JSON
 * strings rather than lists, so callers convert them on each read and write; the type, background
 * color and draft image path are kept alongside them.
 */
package company.szkj.quickdraw.draw.high;

/**
 * 画作信息，以JSON（Gson）形式保存在草稿的SP键下
 */
public class DrawHighInfo {
    //是否为二次编辑（从草稿箱读取已保存的画作）
    public boolean isDrawAgain;
    //画作类型
    private int type;
    //已绘制的路径列表（List<DBPath>的JSON）
    private String paths;
    //已撤销的路径列表（List<DBPath>的JSON）
    private String undoPaths;
    //画板背景色 "#RRGGBB"
    private String canvasBgColor;
    //草稿图片文件路径
    private String draftFile;

    /**
     * type has no setter here, so it changes only when the whole object is filled, such as by Gson
     * from the saved JSON.
     */
    public int getType() {
        return type;
    }

    public String getPaths() {
        return paths;
    }

    public void setPaths(String paths) {
        this.paths = paths;
    }

    public String getUndoPaths() {
        return undoPaths;
    }

    public void setUndoPaths(String undoPaths) {
        this.undoPaths = undoPaths;
    }

    public String getCanvasBgColor() {
        return canvasBgColor;
    }

    public void setCanvasBgColor(String canvasBgColor) {
        this.canvasBgColor = canvasBgColor;
    }

    public void setDraftFile(String draftFile) {
        this.draftFile = draftFile;
    }
}
