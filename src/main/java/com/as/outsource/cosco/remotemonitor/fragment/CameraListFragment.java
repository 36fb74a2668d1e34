/*
 * Shows the account's camera tree as a flat, indented list that can be expanded, collapsed,
 * refreshed by pulling down, and tapped to play a camera. onCreateView initialises the SzyUtility
 * SDK with the saved server and logs in. The SDK callbacks in sdkCallback only post Messages to
 * messageHandler, which changes the lists and views on the thread the Handler was created on. On
 * login success, a root row and the level-1 nodes fill displayNodes. Expanding a node either
 * inserts children already cached in childNodesByParent, or asks the SDK for them and expands once
 * the reply is cached.
 */
package com.as.outsource.cosco.remotemonitor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.as.outsource.cosco.remotemonitor.AccountManager;
import com.as.outsource.cosco.remotemonitor.CameraNodeinfo;
import com.as.outsource.cosco.remotemonitor.CameraTreeAdapter;
import com.as.outsource.cosco.remotemonitor.PlayActivity;
import com.as.outsource.cosco.remotemonitor.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elraro.sdk.NodeInfo;
import com.elraro.sdk.SdkHandle;
import com.elraro.sdk.SzyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CameraListFragment extends Fragment implements OnRefreshListener {

    /**
     * Message codes for this fragment's own events. They share messageHandler's switch with the
     * SzyUtility.LOGIN_* codes, so they must differ from all of them. Being positive, they also
     * skip the finishRefresh check that handleMessage applies to codes of 0 and below.
     */
    private final int msgNodesLoaded = 11;
    private final int msgNodeListCallback = 12;

    private ProgressBar progressBar;
    private TextView tipsText;

    private SmartRefreshLayout refreshLayout;
    private ListView nodeListView;
    private CameraTreeAdapter treeAdapter;

    /**
     * Rows currently shown, in tree order, with each node's visible descendants directly after it.
     * It is passed to treeAdapter, so it is changed in place, and changes are followed by
     * notifyDataSetChanged.
     */
    private LinkedList<CameraNodeinfo> displayNodes = new LinkedList<>();
    /**
     * Ids of parents whose children came back from the SDK. The stored value is always 1; only
     * whether a key is present matters.
     */
    private HashMap<String, Integer> loadedNodeIds = new HashMap<>(); // use parentId
    /**
     * Level-1 nodes from the latest login result, refilled on every msgNodesLoaded.
     */
    private LinkedList<CameraNodeinfo> topLevelNodes = new LinkedList<>();
    /**
     * Children cached per parent id. It is filled from SDK replies, and by rebuildTopLevel for the
     * root row. Once a node has an entry, needsChildLoad returns false for it.
     */
    private Map<String, LinkedList<CameraNodeinfo>> childNodesByParent = new HashMap<>(); // use parentId
    private AccountManager session;
    /**
     * Written by loginCallback on success and handed to the root row that rebuildTopLevel builds.
     * Both stay empty until the first successful login.
     */
    private String accountId = "";
    private String accountToken = "";

    public static CameraListFragment newInstance() {
        CameraListFragment fragment = new CameraListFragment();

        return fragment;
    }

    public CameraListFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Supplies the server, credentials and plan data that login and openPlayer read.
        session = AccountManager.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_list, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        tipsText = (TextView) view.findViewById(R.id.text_tips);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setOnRefreshListener(this);

        nodeListView = (ListView) view.findViewById(R.id.list_node);
        treeAdapter = new CameraTreeAdapter(getActivity(), R.layout.camera_tree_node, displayNodes);
        nodeListView.setAdapter(treeAdapter);
        nodeListView.setOnItemClickListener(itemClickListener);

        // Keeps the list hidden until msgNodesLoaded calls showContent. A failed login only shows
        // a dialog, so the loading view stays up.
        showLoading();

        // init registers sdkCallback, so it has to run before login. The login result arrives
        // later through loginCallback, not as a return value.
        SzyUtility.getInstance().init(new String[]{session.getServerName()}, session.getServerPort(), sdkCallback);
        SzyUtility.getInstance().login(session.getUsername(), session.getPassword(), getDeviceIdentifier());

        return view;
    }

    /**
     * Clears all four structures and logs in again. The pull spinner keeps spinning until
     * messageHandler calls finishRefresh, either for msgNodesLoaded or for a code of 0 or below.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        displayNodes.clear();
        loadedNodeIds.clear();
        topLevelNodes.clear();
        childNodesByParent.clear();
        treeAdapter.notifyDataSetChanged();

        SzyUtility.getInstance().login(session.getUsername(), session.getPassword(), getDeviceIdentifier());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Refuses to play when the plan is monthly and no time is left. Otherwise it finds the
     * parent's display name and every shown row with the same parent id, including ni itself, and
     * passes them to PlayActivity. Example: with parent P expanded to rows A, B and a folder F,
     * nodeIdList is [A, B, F]; F's own expanded children are skipped because their parent id is F.
     */
    private void openPlayer(CameraNodeinfo ni) {

        if (session.isMonthlyPlan() && session.getRemainingDuration() <= 0) {
            showTextDialog("当月可用时长已用完，无法观看！");
            return;
        }

        String parentNodeName = "";

        String parentNodeId = ni.getsParentId();
        ArrayList<String> nodeIdList = new ArrayList<>();
        ArrayList<String> nodeNameList = new ArrayList<>();

        for (CameraNodeinfo ni2 : displayNodes) {
            // Only the first row matching the parent id sets the name. If the parent row isn't
            // displayed, the name stays empty.
            if (ni2.getsNodeId().equals(parentNodeId) && TextUtils.isEmpty(parentNodeName)) {
                parentNodeName = ni2.getsNodeName();
            }

            if (ni2.getsParentId().equals(parentNodeId)) {
                nodeIdList.add(ni2.getsNodeId());
                nodeNameList.add(ni2.getsNodeName());
            }
        }

        Intent intent = new Intent();
        intent.setClass(getActivity(), PlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("nodeinfo", ni);
        intent.putExtra("parentNodeName", parentNodeName);
        intent.putExtra("nodeIdList", nodeIdList);
        intent.putExtra("nodeNameList", nodeNameList);
        startActivity(intent);
    }


    /**
     * Camera rows open the player, unless they are flagged isbAtTerm or not alive; each of those
     * cases shows its own toast. Other rows toggle: expanded ones collapse, unloaded ones with
     * nonzero counts request their children, and cached or empty ones expand at once. Any
     * exception is printed and the click is ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
            try {
                if (displayNodes.get(position).isbSxtNode()) {
                    if (displayNodes.get(position).isbAtTerm()) {
                        Toast.makeText(getActivity(), R.string.like_fuwudaoqi, Toast.LENGTH_LONG).show();
                    } else if (!displayNodes.get(position).isbAlive()) {
                        Toast.makeText(getActivity(), R.string.sxtlixian, Toast.LENGTH_LONG).show();

                    } else {
                 /* 点到视像头才进行回放操作 */
                        openPlayer(displayNodes.get(position));
                    }
                } else {
                    if (displayNodes.get(position).isbExpanded()) {
                        collapseNode(position);
                    } else {
                        NodeInfo ni = displayNodes.get(position);
                        if (needsChildLoad(displayNodes.get(position))) {
                            // Nothing is inserted yet. The reply comes back through
                            // nodelistCallback and handleNodeListMessage, which caches the
                            // children and expands the row.
                            SzyUtility.getInstance().getNodeList("1", ni.getsNodeId(),
                                    ni.getnSxtCount(), ni.getnJieDianCount());
                        } else {
                            // This branch is reached when the counts are zero or the children are
                            // cached. A cache entry with no loadedNodeIds mark (such as the
                            // root's, put by rebuildTopLevel) and nonzero counts is fetched again.
                            // expandNode then runs now and again when the reply arrives; its
                            // collapse-first step keeps rows from doubling.
                            if (loadedNodeIds.get(ni.getsNodeId()) == null) {
                                if (ni.getnJieDianCount() != 0 || ni.getnSxtCount() != 0) {
                                    SzyUtility.getInstance().getNodeList("1", ni.getsNodeId(),
                                            ni.getnSxtCount(), ni.getnJieDianCount());
                                }
                            }
                            // For a node whose counts are zero, no cache entry exists, so the row
                            // is only marked expanded.
                            expandNode(position);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Every SDK event becomes a Message here, so displayNodes and the views are only changed on
     * this Handler's thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A failed login (codes 0 and below) also ends a pull to refresh.
            if (msg.what <= 0 && refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            switch (msg.what) {
                case SzyUtility.LOGIN_LIST_TIMEOUT:
                    showResDialog(R.string.login_liebiaohuoqusb);
                    break;
                case SzyUtility.LOGIN_CONNECT_TIMEOUT:
                    showResDialog(R.string.login_lianjiefuwuqisb);
                    break;
                case SzyUtility.LOGIN_SERVER_ERROR:
                    // obj is errstr, which loginCallback sends only when it is non-empty.
                    String str1 = (String) msg.obj;
                    if (str1.length() > 0) {
                        showTextDialog(str1);
                    }
                    break;
                case SzyUtility.LOGIN_OEM_OVERDATE:
                    showResDialog(R.string.login_zhanghaoguoqi);
                    break;
                case SzyUtility.LOGIN_ONLINE_MAX_NUM:
                    showResDialog(R.string.login_denglushangxianrs);
                    break;
                case SzyUtility.LOGIN_CHILD_USER_OVERDATE:
                    showResDialog(R.string.login_zhizhanghaogq);
                    break;
                case SzyUtility.LOGIN_USERNAME_ERROR:
                    showResDialog(R.string.login_yonghumingbd);
                    break;
                case SzyUtility.LOGIN_PASSWORD_ERROR:
                    showResDialog(R.string.login_mimabudui);
                    break;
                case SzyUtility.LOGIN_RET_MSG_ERROR:
                    showResDialog(R.string.login_liebiaohqsb);
                    break;
                // Posted after msgNodesLoaded, so this text dialog follows the list update.
                case SzyUtility.LOGIN_SUCCESS: {
                    String str = (String) msg.obj;
                    if (str.length() > 0) {
                        showTextDialog(str);
                    }
                }
                break;
                case msgNodesLoaded:
                    showContent();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    // Top-level rows get level 1. rebuildTopLevel appends to displayNodes without
                    // clearing it; only onRefresh clears it before logging in again.
                    topLevelNodes.clear();
                    // obj is the node list from loginCallback. When it is null, no level-1 rows
                    // are added, but rebuildTopLevel still adds the root row.
                    LinkedList<NodeInfo> nodeInfoList = (LinkedList<NodeInfo>) msg.obj;
                    if (nodeInfoList != null) {
                        for (NodeInfo ni : nodeInfoList) {
                            CameraNodeinfo ni2 = new CameraNodeinfo(ni);
                            ni2.setnLevel(1);
                            topLevelNodes.add(ni2);
                        }
                    }
                    rebuildTopLevel();
                    if (treeAdapter != null) {
                        treeAdapter.notifyDataSetChanged();
                    }
                    break;
                case msgNodeListCallback:
                    handleNodeListMessage(msg);
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Failure codes are passed through as msg.what. LOGIN_SERVER_ERROR with an empty errstr is
     * dropped, so no dialog appears. Success saves the account values before posting the nodes.
     */
    private SdkHandle sdkCallback = new SdkHandle() {

        @Override
        public void loginCallback(int code, String errstr, String accountId,
                                  String accountName, LinkedList nodes) {
            switch (code) {
                case SzyUtility.LOGIN_LIST_TIMEOUT:
                case SzyUtility.LOGIN_CONNECT_TIMEOUT:
                case SzyUtility.LOGIN_OEM_OVERDATE:
                case SzyUtility.LOGIN_ONLINE_MAX_NUM:
                case SzyUtility.LOGIN_CHILD_USER_OVERDATE:
                case SzyUtility.LOGIN_USERNAME_ERROR:
                case SzyUtility.LOGIN_PASSWORD_ERROR:
                case SzyUtility.LOGIN_RET_MSG_ERROR:
                    messageHandler.sendEmptyMessage(code);
                    break;
                case SzyUtility.LOGIN_SERVER_ERROR: {
                    if (errstr.length() > 0) {
                        Message msg = new Message();
                        msg.what = SzyUtility.LOGIN_SERVER_ERROR;
                        msg.obj = errstr;
                        messageHandler.sendMessage(msg);
                    }
                }
                break;
                case SzyUtility.LOGIN_SUCCESS: {
                    // Written on the callback's thread and read by rebuildTopLevel when
                    // messageHandler handles msgNodesLoaded.
                    CameraListFragment.this.accountId = accountId;
                    CameraListFragment.this.accountToken = accountName;

                    Message msg = new Message();
                    msg.what = msgNodesLoaded;
                    msg.obj = nodes;
                    messageHandler.sendMessage(msg);

                    if (errstr.length() > 0) {
                        Message msg2 = new Message();
                        msg2.what = SzyUtility.LOGIN_SUCCESS;
                        msg2.obj = errstr;
                        messageHandler.sendMessage(msg2);
                    }
                }
                break;
            }
        }

        @Override
        public void nodelistCallback(String accountId, int callbackType, LinkedList nodes) {
            Message msg = new Message();
            msg.what = msgNodeListCallback;
            // handleNodeListMessage acts only when arg1 is 0 or 1; any other type is ignored.
            msg.arg1 = callbackType;
            msg.obj = nodes;
            messageHandler.sendMessage(msg);
        }

    };

    /**
     * Returns true only when the node reports children or cameras in its counts and has no cached
     * list. Example: counts 2 and 0 with no cache give true; after storeChildren caches its reply
     * they give false.
     */
    public Boolean needsChildLoad(NodeInfo ni) {
        if (ni.getnJieDianCount() == 0 && ni.getnSxtCount() == 0) {
            return false;
        }

        LinkedList<CameraNodeinfo> lli = childNodesByParent.get(ni.getsNodeId());
        if (lli != null) {
            return false;
        }
        return true;
    }

    /**
     * Adds a root row, then each level-1 node, and for nodes already flagged expanded (and not
     * cameras) inserts their cached subtree. The level-1 list is cached under the root's id, so
     * the root can collapse and re-expand from the cache.
     */
    private void rebuildTopLevel() {
        CameraNodeinfo rootNode = new CameraNodeinfo(accountId, accountToken, false, "0", 0, true, true);
        displayNodes.add(rootNode);

        LinkedList<CameraNodeinfo> topNoteList = new LinkedList<>();
        for (int i = 0; i < topLevelNodes.size(); i++) {
            CameraNodeinfo ni = topLevelNodes.get(i);
            // msgNodesLoaded sets every entry of topLevelNodes to level 1, so each one passes this
            // filter.
            if (ni.getnLevel() == 1) {
                topNoteList.add(ni);
                displayNodes.add(ni);
                if (ni.isbExpanded() && !ni.isbSxtNode()) {
                    // size() - 1 is the row just added, so its children are inserted directly
                    // after it.
                    insertChildren(displayNodes.size() - 1, ni.getsNodeId(), 1);
                }
            }
        }
        childNodesByParent.put(rootNode.getsNodeId(), topNoteList);
    }

    /**
     * Finds the parent through the first node's parent id and treats the whole reply as children
     * of that parent. The reply is dropped, with nothing cached, when it is empty or the parent
     * row is no longer shown. In both cases needsChildLoad stays true and the next click asks
     * again. Type 0 is cached as given; type 1 is cached as collapsed copies.
     */
    private void handleNodeListMessage(Message msg) {
        if (msg.arg1 == 0) {
            @SuppressWarnings("unchecked")
            LinkedList<NodeInfo> nodes = (LinkedList<NodeInfo>) msg.obj;
            if (nodes.size() > 0) {
                NodeInfo nt = nodes.get(0);
                int parentIndex = indexOfNode(nt.getsParentId());
                if (parentIndex >= 0) {
                    CameraNodeinfo nti = displayNodes.get(parentIndex);
                    storeChildren(nti, nodes);
                    // expandNode first collapses rows already shown under the parent, so the new
                    // list doesn't duplicate them.
                    expandNode(parentIndex);
                }
            }
        } else {
            if (msg.arg1 == 1) {
                @SuppressWarnings("unchecked")
                LinkedList<NodeInfo> nodes = (LinkedList<NodeInfo>) msg.obj;
                if (nodes.size() > 0) {
                    NodeInfo ti = nodes.get(0);
                    int parentIndex = indexOfNode(ti.getsParentId());
                    if (parentIndex >= 0) {
                        CameraNodeinfo nti = displayNodes.get(parentIndex);
                        storeCollapsedChildren(nti, nodes);
                        expandNode(parentIndex);
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier cache for the parent. Each child is one level deeper than the parent (a
     * level-2 parent gives level-3 children) and keeps the SDK's expanded flag and parent id.
     */
    private void storeChildren(CameraNodeinfo parentni, LinkedList<NodeInfo> nodes) {
        LinkedList<CameraNodeinfo> nodesList = new LinkedList<>();
        for (int i = 0; i < nodes.size(); i++) {
            NodeInfo ni = nodes.get(i);
            CameraNodeinfo nti = new CameraNodeinfo(ni);
            nti.setnLevel(parentni.getnLevel() + 1);
            nodesList.add(nti);
        }
        childNodesByParent.put(parentni.getsNodeId(), nodesList);
        loadedNodeIds.put(parentni.getsNodeId(), 1);
    }

    /**
     * Unlike storeChildren, each copy is forced collapsed, gets the parent's id as its parent, and
     * has its child-node count set to 0. needsChildLoad then decides by the camera count alone: a
     * copy with 0 cameras never asks the SDK.
     */
    private void storeCollapsedChildren(CameraNodeinfo parentni, LinkedList<NodeInfo> nodes) {
        LinkedList<CameraNodeinfo> nodesList = new LinkedList<>();
        for (int i = 0; i < nodes.size(); i++) {
            NodeInfo ni = nodes.get(i);
            CameraNodeinfo collapsedNode = new CameraNodeinfo(ni);
            collapsedNode.setbExpanded(false);
            collapsedNode.setnLevel(parentni.getnLevel() + 1);
            collapsedNode.setnJieDianCount(0);
            collapsedNode.setsParentId(parentni.getsNodeId());

            nodesList.add(collapsedNode);
        }
        childNodesByParent.put(parentni.getsNodeId(), nodesList);
        loadedNodeIds.put(parentni.getsNodeId(), 1);
    }

    /**
     * Linear scan that returns the first row with this id, or -1. nodeId must be non-null, since
     * equals is called on it.
     */
    private int indexOfNode(String nodeId) {
        for (int i = 0; i < displayNodes.size(); i++) {
            if (nodeId.equals(displayNodes.get(i).getsNodeId())) {
                return i;
            }
        }
        return -1;
    }

    // Removes all following nodes deeper than the collapsed node.
    private void collapseNode(int nodeIndex) {
        displayNodes.get(nodeIndex).setbExpanded(false);

        CameraNodeinfo ni = displayNodes.get(nodeIndex);
        List<CameraNodeinfo> removeList = new ArrayList<>();
        // Stops at the first row whose level is not deeper than the collapsed node's, so only its
        // subtree goes. Example: levels [1,2,3,2,1], collapsing index 0, removes indices 1 to 3.
        for (int i = nodeIndex + 1; i < displayNodes.size(); ++i) {
            if (ni.getnLevel() < displayNodes.get(i).getnLevel()) {
                removeList.add(displayNodes.get(i));
            } else {
                break;
            }
        }
        displayNodes.removeAll(removeList);
        treeAdapter.notifyDataSetChanged();
    }

    /**
     * Collapsing first clears any rows already shown under the node. Otherwise expanding an
     * already expanded node, as handleNodeListMessage does, would insert its cached subtree twice.
     */
    private void expandNode(int nodeIndex) {
        if (displayNodes.get(nodeIndex).isbExpanded()) {
            collapseNode(nodeIndex);
        }

        displayNodes.get(nodeIndex).setbExpanded(true);
        insertChildren(nodeIndex, displayNodes.get(nodeIndex).getsNodeId(), 1);
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
    }

    // Inserts cached children after topIndex, recursing into expanded ones; returns the next offset.
    private int insertChildren(int topIndex, String sNodeId, int offset) {
        int index = offset;
        LinkedList<CameraNodeinfo> children = childNodesByParent.get(sNodeId);
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                CameraNodeinfo ni = children.get(i);
                // index counts every row inserted so far, grandchildren included, so each child
                // lands after the previous child's whole subtree. Example: parent at 4, child A
                // expanded with a1 and a2, then child B: A goes to 5, a1 to 6, a2 to 7, B to 8,
                // and the call returns 5.
                displayNodes.add(topIndex + index, ni);
                index++;
                if (ni.isbExpanded() && !ni.isbSxtNode()) {
                    index = insertChildren(topIndex, ni.getsNodeId(), index);
                }
            }
        }
        return index;
    }

    /**
     * The loading state shows the progress bar and tips and hides the refresh layout; showContent
     * does the reverse.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    private String getDeviceIdentifier() {
        String idStr = null;
        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws a SecurityException without phone-state permission; the catch
            // leaves idStr null.
            idStr = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the device id can't be read or is null, the current time in ms is used. That value
        // differs on every call, so each login from onRefresh sends a new identifier.
        if (idStr == null) {
            idStr = String.valueOf(System.currentTimeMillis());
        }
        return idStr;
    }

    /**
     * Message from a string resource, with a title and one button that only dismisses the dialog.
     * showTextDialog is the same for literal text.
     */
    private void showResDialog(int messageId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(messageId);
        dialog.setTitle(R.string.dlg_tishi);
        dialog.setPositiveButton(R.string.btn_queding, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        dialog.create().show();
    }

    private void showTextDialog(String messageText) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(messageText);
        dialog.setTitle(R.string.dlg_tishi);
        dialog.setPositiveButton(R.string.btn_queding, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        dialog.create().show();
    }
}
