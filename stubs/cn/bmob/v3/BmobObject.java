// Stands in for cn.bmob.v3.BmobObject (Bmob Android SDK, cloud database): local replacement.
// A row of the table named after the class (see BmobStore); its fields are stored by name.
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Saves, updates and deletes rows in a local JSON table file through BmobStore instead of sending
 * them to Bmob's servers. Each call rewrites the table file on the calling thread while holding
 * BmobStore.LOCK, and only then posts the listener call to the main thread, so the listener still
 * runs later as with the SDK. The save path stamps a new objectId and equal createdAt and
 * updatedAt values, and then copies them into this object with setIds.
 */
public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * 新增一行，回调给出新的 objectId
     */
    public void save(final SaveListener<String> listener) {
        BmobException error = null;
        synchronized (BmobStore.LOCK) {
            try {
                String table = BmobStore.tableName(getClass());
                JsonArray rows = BmobStore.readTable(table);
                JsonObject row = BmobStore.toRow(this);
                String id = BmobStore.newObjectId();
                String now = BmobStore.now();
                row.addProperty("objectId", id);
                row.addProperty("createdAt", now);
                row.addProperty("updatedAt", now);
                rows.add(row);
                BmobStore.writeTable(table, rows);
                setIds(id, now, now);
            } catch (BmobException e) {
                error = e;
            }
        }
        final BmobException e = error;
        final String id = objectId;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(e == null ? id : null, e);
                }
            }
        });
    }

    /**
     * 该 objectId 所在行的位置；没有 objectId 或没有该行时报错
     */
    private static int rowIndex(JsonArray rows, String objectId) throws BmobException {
        if (objectId == null) {
            throw new BmobException(9006, "objectId is null.");
        }
        int index = BmobStore.indexOf(rows, objectId);
        if (index < 0) {
            throw new BmobException(101, "object not found for " + objectId + ".");
        }
        return index;
    }

    public void update(UpdateListener listener) {
        update(objectId, listener);
    }

    /**
     * 用本对象的字段（非 null 的）覆盖该行的字段
     */
    public void update(String objectId, final UpdateListener listener) {
        BmobException error = null;
        synchronized (BmobStore.LOCK) {
            try {
                String table = BmobStore.tableName(getClass());
                JsonArray rows = BmobStore.readTable(table);
                int index = rowIndex(rows, objectId);
                JsonObject row = rows.get(index).getAsJsonObject();
                JsonObject patch = BmobStore.toRow(this);
                patch.remove("objectId");
                patch.remove("createdAt");
                patch.remove("updatedAt");
                for (Map.Entry<String, JsonElement> entry : patch.entrySet()) {
                    row.add(entry.getKey(), entry.getValue());
                }
                String now = BmobStore.now();
                row.addProperty("updatedAt", now);
                BmobStore.writeTable(table, rows);
                if (objectId.equals(this.objectId)) {
                    updatedAt = now;
                }
                if (this instanceof BmobUser) {
                    // 更新的是当前用户时，本地保存的当前用户也跟着更新
                    JsonObject current = BmobStore.readCurrentUser();
                    if (current != null && current.has("objectId")
                            && objectId.equals(current.get("objectId").getAsString())) {
                        BmobStore.writeCurrentUser(row);
                    }
                }
            } catch (BmobException e) {
                error = e;
            }
        }
        postDone(listener, error);
    }

    public void delete(UpdateListener listener) {
        delete(objectId, listener);
    }

    public void delete(String objectId, final UpdateListener listener) {
        BmobException error = null;
        synchronized (BmobStore.LOCK) {
            try {
                String table = BmobStore.tableName(getClass());
                JsonArray rows = BmobStore.readTable(table);
                int index = rowIndex(rows, objectId);
                rows.remove(index);
                BmobStore.writeTable(table, rows);
            } catch (BmobException e) {
                error = e;
            }
        }
        postDone(listener, error);
    }

    void setIds(String objectId, String createdAt, String updatedAt) {
        this.objectId = objectId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    static void postDone(final UpdateListener listener, final BmobException e) {
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(e);
                }
            }
        });
    }
}
