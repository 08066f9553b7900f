/*
 * Serializable event holder: a type code such as EVENT_TYPE_DRAW, a makeId, a message text and any
 * payload object.
 */
package company.szkj.quickdraw.base;

import java.io.Serializable;

public class EventMessageInfo implements Serializable{
    public static final int EVENT_TYPE_DRAW = 10;
    public static final int EVENT_TYPE_REFRESH_DRAFT_LIST = 11;

    public int type;
    public String makeId;
    public String message;
    public Object object;
}
