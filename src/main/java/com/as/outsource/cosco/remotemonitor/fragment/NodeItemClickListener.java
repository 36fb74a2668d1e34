/*
 * Handles taps on rows of the owner fragment's visibleNodes list, where each row is either a
 * camera or a group node. A camera opens the player only when its service has not expired and it
 * is online; otherwise a toast explains why. A group node collapses if it is expanded. Otherwise
 * it expands, asking SzyUtility.getNodeList for children when they are needed.
 */
package com.as.outsource.cosco.remotemonitor.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.as.outsource.cosco.remotemonitor.CameraNodeinfo;
import com.as.outsource.cosco.remotemonitor.R;
import com.elraro.sdk.NodeInfo;
import com.elraro.sdk.SzyUtility;

class NodeItemClickListener implements AdapterView.OnItemClickListener {

	private final CameraTreeFragment owner;

	NodeItemClickListener(CameraTreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		try {
			// The position indexes visibleNodes directly, so that list must stay in the same order
			// as the adapter's rows.
			if (((CameraNodeinfo) owner.visibleNodes.get(position)).isbSxtNode()) {
				// 是摄像机
				if (((CameraNodeinfo) owner.visibleNodes.get(position)).isbAtTerm()) {
					// 服务到期
					Toast.makeText(owner.getContext(), R.string.like_fuwudaoqi, Toast.LENGTH_LONG).show();
				} else {
					// 服务没到期
					if (!((CameraNodeinfo) owner.visibleNodes.get(position)).isbAlive()) {
						// 摄像机离线
						Toast.makeText(owner.getContext(), R.string.sxtlixian, Toast.LENGTH_LONG).show();
					} else {
						// 摄像机在线
						owner.openPlayer((CameraNodeinfo) owner.visibleNodes.get(position));
					}
				}

			} else {
				// 是节点
				if (((CameraNodeinfo) owner.visibleNodes.get(position)).isbExpanded()) {
					// 节点已经展开，点击就要收起
					owner.collapseNode(position);
				} else {
					// 这个节点还没展开，点击就要展开
					NodeInfo ni = (NodeInfo) owner.visibleNodes.get(position);
					// On this branch only the server request is made; expandNode is not called
					// here.
					if (owner.hasChildren((NodeInfo) owner.visibleNodes.get(position))) {
						// 从服务器索取孩子节点
						SzyUtility.getInstance().getNodeList("1", ni.getsNodeId(), ni.getnSxtCount(), ni.getnJieDianCount());
					} else {

						// 如果这个节点的子节点从来都没有获取过，就从服务器索取这个节点的子节点
						if (owner.loadedCounts.get(ni.getsNodeId()) == null) {
							// 如果这个节点下面本来就是没有孩子的，就是说叶子节点，那么从服务器索取也没任何结果，不如省点流量
							if (! (ni.getnJieDianCount() == 0 && ni.getnSxtCount() == 0) )
								SzyUtility.getInstance().getNodeList("1", ni.getsNodeId(), ni.getnSxtCount(), ni.getnJieDianCount());
						}
						// This runs whether or not a request was sent, so children that were
						// loaded before show at once.
						owner.expandNode(position);
					}
				}
			}
		} catch (Exception ex) {
			// Any failure, such as a bad cast or an out-of-range position, is printed and
			// otherwise ignored.
			ex.printStackTrace();
		}
	}
}
