/*
 * Loads three parallel card-level arrays from resources once, parsing the colour strings into
 * ints, and draws random levels that index all three arrays.
 */
package company.szkj.quickdraw.growthsystem;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.vellatec.platform.utils.LogUtil;

import company.szkj.quickdraw.R;

/**
 * Description : 成长系统数据
 */

public class GrowthData {

    private String[] CARD_COLORS;
    private String[] CARD_COLORS_NAME;
    private int[] CARD_COLORI;

    private Resources mResources;
    private Context mContext;

    public GrowthData(Context context) {
        mContext = context;
        mResources = mContext.getResources();
        CARD_COLORS = mResources.getStringArray(R.array.card_colors);
        CARD_COLORS_NAME = mResources.getStringArray(R.array.card_colors_name);
        CARD_COLORI = new int[CARD_COLORS.length];

        for (int i = 0; i < CARD_COLORS.length; i++) {
            CARD_COLORI[i] = Color.parseColor(CARD_COLORS[i]);
        }

    }



    /**
     * Maps a 0-99 draw through ascending thresholds, each later check overriding the earlier: 0-40
     * give 0, 41-65 give 1, 66-80 give 2, 81-90 give 3, 91-96 give 4, 97-99 give 5; e.g. 85 passes
     * 40, 65 and 80 but not 90, giving 3.
     */
    public int getRandomLevel() {
        int random = (int) (Math.random() * 100);
        int level = 0;
        level = random > 40 == true ? 1 : 0;
        level = random > 65 == true ? 2 : level;
        level = random > 80 == true ? 3 : level;
        level = random > 90 == true ? 4 : level;
        level = random > 96 == true ? 5 : level;

        LogUtil.e("GrowthData","level"+level+"random-->"+random);

        return level;
    }

    /**
     * Indexes the parsed colours directly, so level must be below the card_colors length.
     */
    public int getColorI(int level) {
        return CARD_COLORI[level];
    }

    public String getColorS(int level) {
        return CARD_COLORS[level];
    }

    public String getColorName(int level) {
        return CARD_COLORS_NAME[level];
    }


}
