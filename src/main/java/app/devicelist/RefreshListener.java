/*
 * Pull-to-refresh handler: ends the pull animation at once, shows the owner's emptyState, and
 * hands the device and status sync to SyncDevicesTask on a new thread, which dismisses emptyState
 * when it finishes.
 */
package app.devicelist;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class RefreshListener implements OnRefreshListener {
    public final DeviceListFragment owner;

    public RefreshListener(DeviceListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onRefresh(RefreshLayout refreshLayout) {
        ((SmartRefreshLayout) owner.binding.refreshLayout).finishRefresh();

        owner.emptyState.showMessage(owner.context, null);

        //重新刷新设备信息与在线状态
        new Thread(new SyncDevicesTask(owner)).start();
    }
}
