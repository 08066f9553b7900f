// Part of the local replacement of the Bmob Android SDK (cn.bmob.v3), no class of the real SDK:
// the store behind BmobObject, BmobUser, BmobQuery and BmobFile. Each table is one JSON array
// (Gson) in <folder>/<table>.json, the current user is <folder>/_currentUser.json, uploaded files
// go to <folder>/files/. A pointer field (a field whose type is a BmobObject) is kept as the
// pointed row's objectId.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import cn.bmob.v3.exception.BmobException;

/**
 * Keeps each table as a pretty-printed JSON array in a file under dir(), which is read in full and
 * rewritten in full on every change. Callers hold LOCK around each read-modify-write, and no class
 * of the SDK corresponds to this one. toRow stores a pointer field as the target's objectId
 * string. fromRow expands a pointer into the whole pointed row only for fields named in include,
 * and otherwise gives an object with just its objectId. The password is dropped from rows returned
 * by fromRow and from the current-user file.
 */
public final class BmobStore {
    public static final Object LOCK = new Object();
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CURRENT_USER = "_currentUser";
    private static final String ID_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    private BmobStore() {
    }

    /**
     * 回调都投递到主线程
     */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static File dir() throws BmobException {
        String path = System.getProperty(Bmob.DIR_PROPERTY);
        if (path != null && path.length() > 0) {
            return new File(path);
        }
        if (Bmob.appContext == null) {
            throw new BmobException(9012, "Context is null, please initialize BmobSDK.");
        }
        return new File(Bmob.appContext.getFilesDir(), "bmob");
    }

    public static File filesDir() throws BmobException {
        return new File(dir(), "files");
    }

    public static String tableName(Class<?> cls) {
        return BmobUser.class.isAssignableFrom(cls) ? "_User" : cls.getSimpleName();
    }

    public static String newObjectId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- files of the tables

    private static JsonElement readJson(File file) throws BmobException {
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (Exception e) {
            throw new BmobException(9015, "read " + file + " failed: " + e.getMessage());
        }
    }

    private static void writeJson(File file, JsonElement json) throws BmobException {
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(json, writer);
        } catch (IOException e) {
            throw new BmobException(9015, "write " + file + " failed: " + e.getMessage());
        }
    }

    /**
     * 表不存在时为空
     */
    public static JsonArray readTable(String table) throws BmobException {
        JsonElement json = readJson(new File(dir(), table + ".json"));
        return json != null && json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
    }

    public static void writeTable(String table, JsonArray rows) throws BmobException {
        writeJson(new File(dir(), table + ".json"), rows);
    }

    public static int indexOf(JsonArray rows, String objectId) {
        for (int i = 0; i < rows.size(); i++) {
            JsonElement id = rows.get(i).getAsJsonObject().get("objectId");
            if (id != null && id.isJsonPrimitive() && id.getAsString().equals(objectId)) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- current user

    public static JsonObject readCurrentUser() throws BmobException {
        JsonElement json = readJson(new File(dir(), CURRENT_USER + ".json"));
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
    }

    /**
     * 保存当前用户（不含密码），null 表示退出登录
     */
    public static void writeCurrentUser(JsonObject row) throws BmobException {
        File file = new File(dir(), CURRENT_USER + ".json");
        if (row == null) {
            file.delete();
            return;
        }
        JsonObject copy = row.deepCopy();
        copy.remove("password");
        writeJson(file, copy);
    }

    // ---------------------------------------------------------------- objects <-> rows

    /**
     * 字段类型是 BmobObject 的字段（指针）
     */
    public static List<Field> pointerFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                        && BmobObject.class.isAssignableFrom(f.getType())) {
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /**
     * 对象转为一行：字段按名保存，指针字段只存所指行的 objectId
     */
    public static JsonObject toRow(Object object) {
        JsonObject row = GSON.toJsonTree(object).getAsJsonObject();
        for (Field f : pointerFields(object.getClass())) {
            row.remove(f.getName());
            try {
                f.setAccessible(true);
                BmobObject target = (BmobObject) f.get(object);
                if (target != null && target.getObjectId() != null) {
                    row.addProperty(f.getName(), target.getObjectId());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return row;
    }

    /**
     * 一行转为对象：include 里的指针字段填入所指的行，其余指针只带 objectId；用户行不带密码
     */
    public static <T> T fromRow(JsonObject row, Class<T> cls, Collection<String> include) throws BmobException {
        JsonObject copy = row.deepCopy();
        copy.remove("password");
        for (Field f : pointerFields(cls)) {
            JsonElement value = copy.get(f.getName());
            if (value == null || !value.isJsonPrimitive()) {
                continue;
            }
            String id = value.getAsString();
            JsonObject pointed = null;
            if (include != null && include.contains(f.getName())) {
                JsonArray rows = readTable(tableName(f.getType()));
                int index = indexOf(rows, id);
                if (index >= 0) {
                    pointed = rows.get(index).getAsJsonObject();
                    pointed.remove("password");
                }
            }
            if (pointed == null) {
                pointed = new JsonObject();
                pointed.addProperty("objectId", id);
            }
            copy.add(f.getName(), pointed);
        }
        return GSON.fromJson(copy, cls);
    }

    /**
     * 查询条件里的值：BmobObject 用它的 objectId 比较
     */
    public static JsonElement toValue(Object value) {
        if (value instanceof BmobObject) {
            return GSON.toJsonTree(((BmobObject) value).getObjectId());
        }
        return GSON.toJsonTree(value);
    }

    /**
     * 和 SDK 一样，从回调的泛型参数取出结果的类（new FindListener<DrawInfo>(){...}）
     */
    public static Class<?> typeArgument(Object listener, Class<?> base) {
        Class<?> c = listener.getClass();
        while (c != null && c != Object.class) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == base) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
                return null;
            }
            c = c.getSuperclass();
        }
        return null;
    }
}
