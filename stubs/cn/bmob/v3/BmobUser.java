// Stands in for cn.bmob.v3.BmobUser (Bmob Android SDK, user accounts): local replacement.
// Users are rows of the "_User" table (see BmobStore); the logged-in user is kept in the folder,
// so it is still there after the app restarts, as with the SDK.
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {
    private static final String TABLE = "_User";

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 注册，用户名已被占用时错误码 202；成功后即为当前用户
     */
    @SuppressWarnings("unchecked")
    public <T> void signUp(final SaveListener<T> listener) {
        BmobException error = null;
        // The checks and the table write run on the calling thread while holding the lock, and
        // only the listener call is posted; the SDK sends sign-up to its server instead of writing
        // a local file.
        synchronized (BmobStore.LOCK) {
            try {
                if (isEmpty(username) || isEmpty(password)) {
                    throw new BmobException(304, "username or password is null.");
                }
                JsonArray rows = BmobStore.readTable(TABLE);
                if (findRow(rows, "username", username) != null) {
                    throw new BmobException(202, "username '" + username + "' already taken.");
                }
                JsonObject row = BmobStore.toRow(this);
                String id = BmobStore.newObjectId();
                String now = BmobStore.now();
                row.addProperty("objectId", id);
                row.addProperty("createdAt", now);
                row.addProperty("updatedAt", now);
                rows.add(row);
                BmobStore.writeTable(TABLE, rows);
                BmobStore.writeCurrentUser(row);
                setIds(id, now, now);
            } catch (BmobException e) {
                error = e;
            }
        }
        final BmobException e = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(e == null ? (T) BmobUser.this : null, e);
                }
            }
        });
    }

    /**
     * 用 username/password 登录，成功后为当前用户；账号或密码错误时错误码 101
     */
    @SuppressWarnings("unchecked")
    public <T> void login(final SaveListener<T> listener) {
        Object user = null;
        BmobException error = null;
        synchronized (BmobStore.LOCK) {
            try {
                user = logIn(getClass(), new String[]{"username"}, username, password);
            } catch (BmobException e) {
                error = e;
            }
        }
        final BmobException e = error;
        final T result = (T) user;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(result, e);
                }
            }
        });
    }

    /**
     * 账号可以是用户名、邮箱或手机号
     */
    @SuppressWarnings("unchecked")
    public static <T> void loginByAccount(String account, String password, final LogInListener<T> listener) {
        Class<?> cls = BmobStore.typeArgument(listener, LogInListener.class);
        Object user = null;
        BmobException error = null;
        synchronized (BmobStore.LOCK) {
            try {
                user = logIn(cls != null ? cls : BmobUser.class,
                        new String[]{"username", "email", "mobilePhoneNumber"}, account, password);
            } catch (BmobException e) {
                error = e;
            }
        }
        final BmobException e = error;
        final T result = (T) user;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(result, e);
                }
            }
        });
    }

    /**
     * 本地保存的当前用户，未登录时为 null
     */
    public static <T> T getCurrentUser(Class<T> userClass) {
        synchronized (BmobStore.LOCK) {
            try {
                JsonObject row = BmobStore.readCurrentUser();
                return row == null ? null : BmobStore.fromRow(row, userClass, null);
            } catch (BmobException e) {
                return null;
            }
        }
    }

    public static void logOut() {
        synchronized (BmobStore.LOCK) {
            try {
                BmobStore.writeCurrentUser(null);
            } catch (BmobException ignored) {
            }
        }
    }

    private static Object logIn(Class<?> cls, String[] keys, String account, String password) throws BmobException {
        if (isEmpty(account) || isEmpty(password)) {
            throw new BmobException(304, "username or password is null.");
        }
        JsonArray rows = BmobStore.readTable(TABLE);
        JsonObject row = null;
        // Keys are tried in order, so an account that matches one user's username and another
        // user's email logs in as the first.
        for (String key : keys) {
            row = findRow(rows, key, account);
            if (row != null) {
                break;
            }
        }
        JsonElement stored = row == null ? null : row.get("password");
        if (stored == null || !stored.isJsonPrimitive() || !stored.getAsString().equals(password)) {
            throw new BmobException(101, "username or password incorrect.");
        }
        BmobStore.writeCurrentUser(row);
        return BmobStore.fromRow(row, cls, null);
    }

    private static JsonObject findRow(JsonArray rows, String key, String value) {
        for (JsonElement element : rows) {
            JsonElement v = element.getAsJsonObject().get(key);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
