// Stands in for cn.bmob.v3.listener.SaveListener (Bmob Android SDK): local replacement.
// The answer is posted to the main thread, as the SDK's answers arrive there.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T result, BmobException e);
}
