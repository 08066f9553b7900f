// Stands in for cn.bmob.v3.Bmob (Bmob Android SDK, cloud database): local replacement.
// The rows are kept as JSON files in a folder instead of on Bmob's servers: the folder named by the
// system property "bmob.dir" if set, else <files dir>/bmob of the context given to initialize.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    /**
     * 指向存放数据的文件夹的系统属性（可预先放入数据，测试用临时文件夹）
     */
    public static final String DIR_PROPERTY = "bmob.dir";

    static volatile Context appContext;

    /**
     * appId is ignored here, unlike the SDK, which uses it to identify the app.
     */
    public static void initialize(Context context, String appId) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }
}
