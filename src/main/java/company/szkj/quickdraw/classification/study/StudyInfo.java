/*
 * One study item stored in Bmob: its text, source, image address and web page address.
 */
package company.szkj.quickdraw.classification.study;

import cn.bmob.v3.BmobObject;

public class StudyInfo extends BmobObject {

    private static final long serialVersionUID = -2892984537710941424L;

    public String content;

    public String source;

    public String imageUrl;

    public String H5Url;

}
