// Stands in for cn.bmob.v3.listener.LogInListener (Bmob Android SDK): local replacement.
// The answer is posted to the main thread, as the SDK's answers arrive there.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class LogInListener<T> {
    public abstract void done(T user, BmobException e);
}
