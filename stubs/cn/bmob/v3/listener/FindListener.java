// Stands in for cn.bmob.v3.listener.FindListener (Bmob Android SDK): local replacement.
// The answer is posted to the main thread, as the SDK's answers arrive there.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
