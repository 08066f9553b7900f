/*
 * Lazily created singleton that builds random display names from two fixed 15-entry lists plus a
 * number.
 */
package company.szkj.quickdraw.common;

import java.util.ArrayList;

public class NameData {
    private static NameData instance;
    private ArrayList<String> namePrefix = new ArrayList<String>();
    private ArrayList<String> nameSuffix = new ArrayList<String>();

    /**
     * The null check and assignment are not synchronized, so callers on different threads could
     * each create an instance.
     */
    public static NameData getInstance() {
        if (null == instance) {

            instance = new NameData();
        }
        return instance;
    }

    private NameData() {
        initData();
    }

    private void initData() {
        namePrefix.add("欧阳");
        namePrefix.add("上官");
        namePrefix.add("傅红");
        namePrefix.add("张");
        namePrefix.add("独孤");
        namePrefix.add("东方");
        namePrefix.add("顾眉");
        namePrefix.add("苏念");
        namePrefix.add("百里");
        namePrefix.add("花千");
        namePrefix.add("白子");
        namePrefix.add("长孙");
        namePrefix.add("令狐");
        namePrefix.add("风清");
        namePrefix.add("无涯");

        nameSuffix.add("雪");
        nameSuffix.add("燕");
        nameSuffix.add("求败");
        nameSuffix.add("青阳");
        nameSuffix.add("不败");
        nameSuffix.add("桂");
        nameSuffix.add("溪");
        nameSuffix.add("风");
        nameSuffix.add("屠苏");
        nameSuffix.add("骨");
        nameSuffix.add("画");
        nameSuffix.add("无忌");
        nameSuffix.add("冲");
        nameSuffix.add("杨");
        nameSuffix.add("子");
    }

    public String getRandomName() {
        // Math.random() is in [0, 1), so each index falls in 0..size-1; 0.999 * 15 truncates to
        // 14.
        int randomPrefix = (int) (Math.random() * namePrefix.size());
        int randomSuffix = (int) (Math.random() * nameSuffix.size());
        // Appended number is in 0..9999999, for example giving prefix + suffix + 4821.
        int randomNum = (int) (Math.random() * 10000000);
        if (randomPrefix >= 0 && randomPrefix < namePrefix.size()) {
            return namePrefix.get(randomPrefix) + nameSuffix.get(randomSuffix) + randomNum;
        }
        return namePrefix.get(0) + nameSuffix.get(0) + randomNum;
    }

    public int getRandomNumber(int maxNumber) {
        // Result is in [0, maxNumber) when maxNumber is positive, and 0 when maxNumber is 0.
        return (int) (Math.random() * maxNumber);
    }

}
