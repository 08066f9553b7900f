/*
 * Keeps a list of Bmob cloud records and deletes them one after another. Each delete starts only
 * from the previous delete's callback, and the optional listener is called once the index passes
 * the end.
 */
package company.szkj.quickdraw.mine.draft;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.framework.callback.OnLoadDataListener;

import java.util.ArrayList;
import java.util.List;

public class DeleteTData<T extends BmobObject> {
    /*等待删除列表*/
    public ArrayList<T> dataList = new ArrayList<>();

    /*添加等待删除列表*/
    public void addWaitDeleteList(List<T> data) {
        if (data == null) {
            return;
        }
        // Replaces any earlier batch rather than adding to it.
        dataList.clear();
        dataList.addAll(data);
    }

    /*一个一个删除—云服务器*/
    public void deleteOneByOne(final int index, OnLoadDataListener onLoadDataListener) {
        if(index>=dataList.size()){
            if(onLoadDataListener!=null){
                onLoadDataListener.loadSuccess();
            }
            return;
        }
        dataList.get(index).delete(new UpdateListener() {

            @Override
            public void done(BmobException e) {
                // Moves on whether or not e holds an error, so a failed delete never stops the
                // chain.
                deleteOneByOne(index+1,onLoadDataListener);
            }
        });
    }
}
