/*
 * Dispatches the messages posted by LoginCallbackHandler on the handler's thread. Message 11
 * replaces rootNodes and builds the rows, and 12 hands child lists to handleNodeMessage. The
 * negative codes and 0 show fixed error strings, while -6 and 1 show text sent by the server.
 * Unknown codes are ignored.
 */
package com.as.outsource.cosco.remotemonitor.fragment;

import android.os.Handler;
import android.os.Message;

import com.as.outsource.cosco.remotemonitor.CameraNodeinfo;
import com.as.outsource.cosco.remotemonitor.R;
import com.elraro.sdk.NodeInfo;

import java.util.LinkedList;

class MessageHandler extends Handler {

    final CameraTreeFragment owner;

    MessageHandler(CameraTreeFragment owner){
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 11:
            {
                owner.showContent();
                // Only a pull-to-refresh has an animation to stop; the first load starts from
                // onCreateView, not from a refresh.
                if (owner.refreshLayout.isRefreshing())
                {
                    owner.refreshLayout.finishRefresh();
                }

                // Cleared so a repeated login result does not duplicate entries; visibleNodes
                // itself is emptied only by onRefresh.
                owner.rootNodes.clear();
                LinkedList<NodeInfo> nodeList = (LinkedList)msg.obj;
                if (nodeList != null)
                {
                    for (NodeInfo info : nodeList)
                    {
                        CameraNodeinfo nd = new CameraNodeinfo(info);
                        // Level 1 is what buildTree selects, so every received root entry becomes
                        // a top-level row.
                        nd.setnLevel(1);
                        owner.rootNodes.add(nd);
                    }
                }

                owner.buildTree();
                if (owner.treeAdapter != null) {
                    owner.treeAdapter.notifyDataSetChanged();
                }

            }
            break;
            case 12:
            {
                owner.handleNodeMessage(msg);
            }
            break;
            case -8:
                owner.showErrorDialog(R.string.login_liebiaohuoqusb);
                return;
            case -7:
                owner.showErrorDialog(R.string.login_lianjiefuwuqisb);
                return;
            case -6:
            {
                // The sender posts -6 only with non-empty text, and the length check repeats that
                // guard here.
                String strMessage = (String)msg.obj;
                if (strMessage.length() > 0) {
                    owner.showMessage(strMessage);
                }

                return;
            }
            case -5:
                owner.showErrorDialog(R.string.login_zhanghaoguoqi);
                return;
            case -4:
                owner.showErrorDialog(R.string.login_denglushangxianrs);
                return;
            case -3:
                owner.showErrorDialog(R.string.login_zhizhanghaogq);
                return;
            case -2:
                owner.showErrorDialog(R.string.login_yonghumingbd);
                return;
            case -1:
                owner.showErrorDialog(R.string.login_mimabudui);
                return;
            case 0:
                owner.showErrorDialog(R.string.login_liebiaohqsb);
                return;
            case 1:
            {
                String strMessage = (String)msg.obj;
                if (strMessage.length() > 0) {
                    owner.showMessage(strMessage);
                }

                return;
            }
            default:
                break;
        }
    }
}
