// Stands in for cn.bmob.v3.BmobQuery (Bmob Android SDK, cloud database): local replacement.
// The conditions are evaluated on the rows of the local table (see BmobStore); as with the SDK,
// a query returns 10 rows unless setLimit says otherwise (at most 500).
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

/**
 * Filters and sorts the rows of the local table in memory while holding BmobStore.LOCK, then posts
 * the listener call to the main thread. Unlike the SDK, no request reaches a server, and the table
 * is read on the calling thread. A row must match every condition added here and every query
 * passed to and(). If or() was given a non-empty list, at least one of those queries must also
 * match. findObjects sorts the matches, applies skip and a limit capped at 500, and builds objects
 * with include, while count ignores order, skip and limit.
 */
public class BmobQuery<T> {
    private static final int EQUAL = 0;
    private static final int CONTAINED_IN = 1;
    private static final int GREATER_THAN = 2;
    private static final int CONTAINS = 3;
    private static final int DOES_NOT_EXIST = 4;

    private final List<Condition> conditions = new ArrayList<>();
    private List<BmobQuery<T>> orQueries;
    private List<BmobQuery<T>> andQueries;
    private String order;
    private int limit = 10;
    private int skip = 0;
    private List<String> include = new ArrayList<>();

    private static class Condition {
        final String key;
        final int type;
        final JsonElement value;
        final List<JsonElement> values;

        Condition(String key, int type, JsonElement value, List<JsonElement> values) {
            this.key = key;
            this.type = type;
            this.value = value;
            this.values = values;
        }

        boolean matches(JsonObject row) {
            JsonElement v = row.get(key);
            boolean exists = v != null && !v.isJsonNull();
            switch (type) {
                case EQUAL:
                    return exists && same(v, value);
                case CONTAINED_IN:
                    if (exists) {
                        for (JsonElement candidate : values) {
                            if (same(v, candidate)) {
                                return true;
                            }
                        }
                    }
                    return false;
                case GREATER_THAN:
                    return exists && kind(v) == kind(value) && compare(v, value) > 0;
                case CONTAINS:
                    return exists && v.isJsonPrimitive() && v.getAsString().contains(value.getAsString());
                case DOES_NOT_EXIST:
                    return !exists;
                default:
                    return false;
            }
        }
    }

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        conditions.add(new Condition(key, EQUAL, BmobStore.toValue(value), null));
        return this;
    }

    public BmobQuery<T> addWhereContainedIn(String key, Collection<? extends Object> values) {
        List<JsonElement> list = new ArrayList<>();
        if (values != null) {
            for (Object value : values) {
                list.add(BmobStore.toValue(value));
            }
        }
        conditions.add(new Condition(key, CONTAINED_IN, null, list));
        return this;
    }

    /**
     * 数字按大小比较，字符串（如 yyyy-MM-dd HH:mm:ss 的时间）按字典序比较
     */
    public BmobQuery<T> addWhereGreaterThan(String key, Object value) {
        conditions.add(new Condition(key, GREATER_THAN, BmobStore.toValue(value), null));
        return this;
    }

    /**
     * 字段包含该子串
     */
    public BmobQuery<T> addWhereContains(String key, String value) {
        conditions.add(new Condition(key, CONTAINS, new JsonPrimitive(value), null));
        return this;
    }

    public BmobQuery<T> addWhereDoesNotExists(String key) {
        conditions.add(new Condition(key, DOES_NOT_EXIST, null, null));
        return this;
    }

    /**
     * 满足其中任意一个查询
     */
    public BmobQuery<T> or(List<BmobQuery<T>> queries) {
        orQueries = queries;
        return this;
    }

    /**
     * 同时满足所有查询
     */
    public BmobQuery<T> and(List<BmobQuery<T>> queries) {
        andQueries = queries;
        return this;
    }

    /**
     * 逗号分隔的字段，前面加 - 为降序，如 "-createdAt,name"
     */
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /**
     * 逗号分隔的指针字段，查询结果里填入所指的整行
     */
    public BmobQuery<T> include(String keys) {
        include = new ArrayList<>();
        for (String key : keys.split(",")) {
            if (key.trim().length() > 0) {
                include.add(key.trim());
            }
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        List<T> list = null;
        BmobException error = null;
        synchronized (BmobStore.LOCK) {
            try {
                Class<T> cls = (Class<T>) BmobStore.typeArgument(listener, FindListener.class);
                if (cls == null) {
                    throw new BmobException(9015, "can not find the class of the query from the FindListener.");
                }
                List<JsonObject> rows = sorted(matching(BmobStore.readTable(BmobStore.tableName(cls))));
                list = new ArrayList<>();
                int from = Math.max(skip, 0);
                int to = Math.min(rows.size(), from + Math.min(limit, 500));
                for (int i = from; i < to; i++) {
                    list.add(BmobStore.fromRow(rows.get(i), cls, include));
                }
            } catch (BmobException e) {
                list = null;
                error = e;
            }
        }
        final List<T> result = list;
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, e);
            }
        });
    }

    /**
     * 满足条件的行数（不受 limit/skip 影响）
     */
    public void count(Class<T> cls, final CountListener listener) {
        Integer count = null;
        BmobException error = null;
        synchronized (BmobStore.LOCK) {
            try {
                count = matching(BmobStore.readTable(BmobStore.tableName(cls))).size();
            } catch (BmobException e) {
                error = e;
            }
        }
        final Integer result = count;
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, e);
            }
        });
    }

    private List<JsonObject> matching(JsonArray rows) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement row : rows) {
            if (matches(row.getAsJsonObject())) {
                list.add(row.getAsJsonObject());
            }
        }
        return list;
    }

    private boolean matches(JsonObject row) {
        for (Condition condition : conditions) {
            if (!condition.matches(row)) {
                return false;
            }
        }
        if (andQueries != null) {
            for (BmobQuery<T> query : andQueries) {
                if (!query.matches(row)) {
                    return false;
                }
            }
        }
        if (orQueries != null && !orQueries.isEmpty()) {
            for (BmobQuery<T> query : orQueries) {
                if (query.matches(row)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 按 order 排序；createdAt 只精确到秒，同一秒的行按保存的先后排
     */
    private List<JsonObject> sorted(List<JsonObject> rows) {
        if (order == null || order.trim().length() == 0) {
            return rows;
        }
        final IdentityHashMap<JsonObject, Integer> saved = new IdentityHashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            saved.put(rows.get(i), i);
        }
        final List<String> keys = new ArrayList<>();
        for (String key : order.split(",")) {
            if (key.trim().length() > 0) {
                keys.add(key.trim());
            }
        }
        List<JsonObject> list = new ArrayList<>(rows);
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                for (String key : keys) {
                    boolean desc = key.startsWith("-");
                    String field = desc ? key.substring(1) : key;
                    int c = BmobQuery.compare(a.get(field), b.get(field));
                    if (c == 0 && field.equals("createdAt")) {
                        c = Integer.compare(saved.get(a), saved.get(b));
                    }
                    if (c != 0) {
                        return desc ? -c : c;
                    }
                }
                return 0;
            }
        });
        return list;
    }

    /**
     * 0 没有值，1 数字，2 字符串，3 布尔，4 其他
     */
    private static int kind(JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return 0;
        }
        if (v.isJsonPrimitive()) {
            JsonPrimitive p = v.getAsJsonPrimitive();
            return p.isNumber() ? 1 : p.isString() ? 2 : 3;
        }
        return 4;
    }

    private static int compare(JsonElement a, JsonElement b) {
        int ka = kind(a);
        int kb = kind(b);
        if (ka != kb) {
            return Integer.compare(ka, kb);
        }
        switch (ka) {
            case 0:
                return 0;
            case 1:
                return Double.compare(a.getAsDouble(), b.getAsDouble());
            case 2:
                return a.getAsString().compareTo(b.getAsString());
            case 3:
                return Boolean.compare(a.getAsBoolean(), b.getAsBoolean());
            default:
                return a.toString().compareTo(b.toString());
        }
    }

    private static boolean same(JsonElement a, JsonElement b) {
        int ka = kind(a);
        return ka == kind(b) && ka != 0 && compare(a, b) == 0;
    }
}
