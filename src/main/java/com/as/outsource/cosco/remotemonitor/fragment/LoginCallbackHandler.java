/*
 * Relays SDK results to the fragment by posting Messages to owner.handler, so the UI work runs on
 * the handler's thread. Login codes -8 to 0 become empty messages whose what equals the code,
 * except -6, which carries the server text. Success code 1 stores the root id and name and posts
 * 11 with the node list. Node-list results are posted as 12, with the node type in arg1.
 */
package com.as.outsource.cosco.remotemonitor.fragment;

import android.os.Message;

import com.elraro.sdk.SdkHandle;

import java.util.LinkedList;

class LoginCallbackHandler implements SdkHandle {

    final CameraTreeFragment owner;

    LoginCallbackHandler(CameraTreeFragment owner){
        this.owner = owner;
    }

    @Override
    public void loginCallback(int resultCode, String szMessage, String szNodeId, String szNodeName, LinkedList nodeList) {
        switch(resultCode)
        {
            case -8:
                owner.handler.sendEmptyMessage(-8);
                return;
            case -7:
                owner.handler.sendEmptyMessage(-7);
                return;
            case -6:
            {
                // An empty text posts nothing, so no dialog appears for this code.
                if (szMessage.length() > 0)
                {
                    Message msg = new Message();
                    msg.what = -6;
                    msg.obj = szMessage;
                    owner.handler.sendMessage(msg);
                }
            }
            break;
            case -5:
                owner.handler.sendEmptyMessage(-5);
                return;
            case -4:
                owner.handler.sendEmptyMessage(-4);
                return;
            case -3:
                owner.handler.sendEmptyMessage(-3);
                return;
            case -2:
                owner.handler.sendEmptyMessage(-2);
                return;
            case -1:
                owner.handler.sendEmptyMessage(-1);
                return;
            case 0:
                owner.handler.sendEmptyMessage(0);
                return;
            case 1:
            {
                // Written before message 11 is posted, so buildTree sees these values when the
                // handler runs it.
                owner.rootNodeId = szNodeId;
                owner.rootNodeName = szNodeName;

                Message msg1 = new Message();
                msg1.what = 11;
                msg1.obj = nodeList;
                owner.handler.sendMessage(msg1);

                // Queued after message 11, so the tree is built before any notice dialog shows.
                if (szMessage.length() > 0)
                {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = szMessage;
                    owner.handler.sendMessage(msg);
                }

                return;
            }
            // Any other result code is dropped without a message.
            default:
                break;
        }
        return;
    }

    @Override
    public void nodelistCallback(String nodeId, int nodeType, LinkedList nodeList) {
        Message msg3 = new Message();
        msg3.what = 12;
        // The node type selects which cache method handleNodeMessage uses.
        msg3.arg1 = nodeType;
        msg3.obj = nodeList;
        owner.handler.sendMessage(msg3);
    }
}
