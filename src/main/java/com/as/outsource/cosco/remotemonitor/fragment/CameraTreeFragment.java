/*
 * Shows a server-side tree of nodes as a flat ListView. Login goes through the SDK, and the SDK's
 * callbacks are posted to handler. Handler message 11 builds the root row and the level-1 rows
 * with buildTree. Handler message 12 caches a parent's child list and splices it into visibleNodes
 * after the parent row. visibleNodes is the only list the adapter draws, childNodes caches each
 * parent's children by node id, and collapsing removes the deeper rows that follow a node.
 * Pull-to-refresh clears all of this state and logs in again, which rebuilds the tree when message
 * 11 arrives.
 */
package com.as.outsource.cosco.remotemonitor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.as.outsource.cosco.remotemonitor.AccountManager;
import com.as.outsource.cosco.remotemonitor.CameraNodeinfo;
import com.as.outsource.cosco.remotemonitor.PlayActivity;
import com.as.outsource.cosco.remotemonitor.R;
import com.as.outsource.cosco.remotemonitor.CameraTreeAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elraro.sdk.NodeInfo;
import com.elraro.sdk.SdkHandle;
import com.elraro.sdk.SzyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class CameraTreeFragment extends Fragment implements OnRefreshListener {

    private TextView tipsText;
    private ProgressBar progressBar;

    /**
     * Draws visibleNodes directly, so every change to that list must be followed by
     * notifyDataSetChanged before the ListView redraws.
     */
    CameraTreeAdapter treeAdapter;

    private final int MSG_TREE_LOADED = 11;
    private final int MSG_NODES_LOADED = 12;

    SmartRefreshLayout refreshLayout;

    /**
     * Depth-first flattened rows: a node's shown descendants always follow it contiguously with a
     * larger nLevel, which collapseNode and insertNodes both rely on.
     */
    LinkedList<CameraNodeinfo> visibleNodes = new LinkedList<>();
    /**
     * Set to 1 for a parent id once its children have been cached; onRefresh empties it.
     */
    HashMap<String, Integer> loadedCounts = new HashMap<>();
    LinkedList<CameraNodeinfo> rootNodes = new LinkedList<>();
    /**
     * Children per parent node id, kept after collapsing so that expanding again needs no new
     * request.
     */
    private Map<String, LinkedList<CameraNodeinfo>> childNodes = new HashMap<>();

    private AccountManager loginConfig;
    /**
     * Filled by LoginCallbackHandler before it posts the tree message, so buildTree can label the
     * top row.
     */
    String rootNodeId = "";
    String rootNodeName = "";

    private ListView nodeListView;

    private AdapterView.OnItemClickListener itemClickListener = new NodeItemClickListener(this);

    public CameraTreeFragment() {
    }

    public static CameraTreeFragment newInstance() {
        CameraTreeFragment fragment = new CameraTreeFragment();
        return fragment;
    }

    /**
     * SDK callbacks post here so that all list and dialog work runs on this Handler's looper
     * thread, not on the thread that invoked the callback.
     */
    Handler handler = new MessageHandler(this);

    private SdkHandle sdkCallback = new LoginCallbackHandler(this);

    /**
     * Alert with server-supplied text and an OK button that only dismisses it.
     */
    final void showMessage(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setTitle(R.string.dlg_tishi);
        builder.setPositiveButton(R.string.btn_queding, new DismissDialogListener(this));
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Linear scan by id; returns -1 when the node is not currently shown, for example when its
     * parent was collapsed, and callers then drop the data.
     */
    private int indexOfNode(String nodeId) {
        int index = -1;
        for (int i = 0; i < visibleNodes.size(); i++)
        {
            if (nodeId.equals(visibleNodes.get(i).getsNodeId()))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Collapsing first removes any rows already under the node, so the cached children are not
     * inserted twice; they then go in starting right below it, e.g. a parent at row 3 with two
     * children puts them at rows 4 and 5.
     */
    final void expandNode(int index){
        if (visibleNodes.get(index).isbExpanded()) {
            collapseNode(index);
        }

        visibleNodes.get(index).setbExpanded(true);

        insertNodes(index, visibleNodes.get(index).getsNodeId(), 1);
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
    }

    final void showContent(){
        progressBar.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Appends a level-0 row for the root, expanded, then each level-1 entry of rootNodes in order;
     * expects visibleNodes to be empty, which onRefresh ensures before a reload.
     */
    final void buildTree(){
        CameraNodeinfo nodeinfo = new CameraNodeinfo(rootNodeId, rootNodeName, false, "0", 0, true, true);
        visibleNodes.add(nodeinfo);

        LinkedList<CameraNodeinfo> children = new LinkedList<>();
        for (int i = 0; i < rootNodes.size(); i++)
        {
            CameraNodeinfo node = rootNodes.get(i);
            if (node.getnLevel() == 1)
            {
                children.add(node);
                visibleNodes.add(node);

                if (node.isbExpanded() && !node.isbSxtNode())
                {
                    // The row just appended, so any cached children of an expanded node are
                    // inserted directly beneath it.
                    int position = visibleNodes.size() - 1;
                    insertNodes(position, node.getsNodeId(), 1);
                }
            }
        }
        // Records the level-1 nodes as the root's children so the root row can be collapsed and
        // re-expanded like any other.
        childNodes.put(nodeinfo.getsNodeId(), children);
    }

    private void showLoading(){
        progressBar.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginConfig = AccountManager.getInstance(getActivity());

    }

    /**
     * Wraps each received node one level deeper than its parent and marks it collapsed, replacing
     * any earlier cache entry for that parent.
     */
    private void cacheChildNodes(CameraNodeinfo parent, LinkedList<NodeInfo> list){
        LinkedList<CameraNodeinfo> children = new LinkedList<>();
        for (int i = 0; i < list.size(); i++)
        {
            NodeInfo src = list.get(i);
            CameraNodeinfo nodeinfo = new CameraNodeinfo(src);

            nodeinfo.setbExpanded(false);

            nodeinfo.setnLevel((parent.getnLevel() + 1));

            src.setnJieDianCount(0);
            src.setsParentId(parent.getsNodeId());

            children.add(nodeinfo);
        }

        childNodes.put(parent.getsNodeId(), children);
        loadedCounts.put(parent.getsNodeId(), 1);
    }

    final void showErrorDialog(int resid)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(resid);
        builder.setTitle(R.string.dlg_tishi);
        builder.setPositiveButton(R.string.btn_queding, new DismissClickListener(this));
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_list, container, false);

        // 提示控件
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        tipsText = (TextView)view.findViewById(R.id.text_tips);

        // 刷新控件
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setOnRefreshListener(this);

        nodeListView = (ListView)view.findViewById(R.id.list_node);

        treeAdapter = new CameraTreeAdapter(getActivity(), R.layout.camera_tree_node, visibleNodes);
        nodeListView.setAdapter(treeAdapter);
        nodeListView.setOnItemClickListener(itemClickListener);

        // The loading views stay up until handler message 11 calls showContent.
        showLoading();

        // 登录
        String[] arrIps = {loginConfig.getServerName()};
        // init registers sdkCallback and must run before login; the login result arrives later
        // through that callback, not as a return value.
        SzyUtility.getInstance().init(arrIps, loginConfig.getServerPort(), sdkCallback);
        SzyUtility.getInstance().login(loginConfig.getUsername(), loginConfig.getPassword(), deviceId());

        return view;
    }

    /**
     * Uses the telephony device id; if the lookup throws, for example for a missing permission, or
     * yields null, the current time in milliseconds is used instead.
     */
    private String deviceId() {
        String szImei = null;
        TelephonyManager TelephonyMgr;
        try {
            TelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            szImei = TelephonyMgr.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (szImei == null) {
            szImei = String.valueOf(System.currentTimeMillis());
        }
        return szImei;
    }

    /**
     * Removes the unbroken run of rows after index whose level is deeper, stopping at the first
     * row of the same or a shallower level. For example, levels [1,2,3,2,1] collapsed at row 0
     * lose rows 1 to 3.
     */
    final void collapseNode(int index){

        visibleNodes.get(index).setbExpanded(false);

        CameraNodeinfo collapseNode = visibleNodes.get(index);
        ArrayList<CameraNodeinfo> itemsToRemove = new ArrayList<>();
        for(int i = index+1; i<visibleNodes.size() &&
                collapseNode.getnLevel()<visibleNodes.get(i).getnLevel(); i++){
            itemsToRemove.add(visibleNodes.get(i));
        }
        visibleNodes.removeAll(itemsToRemove);
        treeAdapter.notifyDataSetChanged();
    }

    /**
     * Clears all tree state and logs in again; handler message 11 rebuilds the rows and ends the
     * refresh animation.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        visibleNodes.clear();
        loadedCounts.clear();
        rootNodes.clear();
        childNodes.clear();
        treeAdapter.notifyDataSetChanged();

        // 登录
        SzyUtility.getInstance().login(loginConfig.getUsername(), loginConfig.getPassword(), deviceId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Blocked when the account is on a monthly plan with no remaining duration (zero or less).
     */
    void openPlayer(CameraNodeinfo selectedItem) {
        if (loginConfig.isMonthlyPlan() && loginConfig.getRemainingDuration() <= 0)
        {
            showMessage("当月可用时长已用完，无法观看！");
            return;
        }

        String parentId = selectedItem.getsParentId();

        ArrayList<String> nodeIdList = new ArrayList<>();
        ArrayList<String> nodeNameList = new ArrayList<>();
        String nodeName = "";

        // Collects, in display order, every shown row sharing the selected node's parent (the
        // selected one included), and takes the name of the first shown row whose id is that
        // parent id.
        for (Iterator<CameraNodeinfo> iterator = visibleNodes.iterator(); iterator.hasNext(); ) {
            CameraNodeinfo nodeinfo = iterator.next();

            if (nodeinfo.getsNodeId().equals(parentId) && TextUtils.isEmpty(nodeName)) {
                nodeName = nodeinfo.getsNodeName();
            }

            if (nodeinfo.getsParentId().equals(parentId)){
                nodeIdList.add(nodeinfo.getsNodeId());
                nodeNameList.add(nodeinfo.getsNodeName());
            }
        }

        Intent intent = new Intent();
        intent.setClass(getActivity(), PlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("nodeinfo", selectedItem);
        intent.putExtra("parentNodeName", nodeName);
        intent.putExtra("nodeIdList", nodeIdList);
        intent.putExtra("nodeNameList", nodeNameList);

        startActivity(intent);
    }

    /**
     * Returns true only when the node reports child or camera counts and no child list is cached
     * for it yet; with both counts at zero, or once children are cached, it returns false.
     */
    public Boolean hasChildren(NodeInfo nd) {
        if (nd.getnJieDianCount() == 0 && nd.getnSxtCount() == 0){
            return false;
        }

        LinkedList<CameraNodeinfo> children = childNodes.get(nd.getsNodeId());
        if (children != null)
        {
            return false;
        }

        return true;
    }

    /**
     * arg1 carries the node type from nodelistCallback: 0 caches through cacheChildNodesLevel, 1
     * through cacheChildNodes, and other values are ignored. The parent is found from the first
     * list element, so an empty list changes nothing.
     */
    void handleNodeMessage(Message msg){

        if (msg.arg1 == 0)
        {
            LinkedList<NodeInfo> list = (LinkedList<NodeInfo>)msg.obj;
            if (list.size() > 0)
            {
                String parentId = list.get(0).getsParentId();
                int index = indexOfNode(parentId);
                if (index >= 0)
                {
                    cacheChildNodesLevel(visibleNodes.get(index), list);
                    expandNode(index);
                }
            }
        }
        else if (msg.arg1 == 1)
        {
            LinkedList<NodeInfo> list = (LinkedList<NodeInfo>)msg.obj;
            if (list.size() > 0)
            {
                String parentId = list.get(0).getsParentId();
                int index = indexOfNode(parentId);
                if (index >= 0)
                {
                    cacheChildNodes(visibleNodes.get(index), list);
                    expandNode(index);
                }
            }
        }
    }

    /**
     * Unlike cacheChildNodes, this does not reset the expanded flag of the new wrappers, so
     * children marked expanded get their own cached children inserted by insertNodes.
     */
    private void cacheChildNodesLevel(CameraNodeinfo parent, LinkedList<NodeInfo> list){
        LinkedList<CameraNodeinfo> children = new LinkedList<>();
        for (int i = 0; i < list.size(); i++)
        {
            NodeInfo src = list.get(i);
            CameraNodeinfo nodeinfo = new CameraNodeinfo(src);

            nodeinfo.setnLevel((parent.getnLevel() + 1));
            children.add(nodeinfo);
        }

        childNodes.put(parent.getsNodeId(), children);
        loadedCounts.put(parent.getsNodeId(), 1);
    }

    /**
     * Inserts the children at index+levelIndex, moving one row down per insert and recursing with
     * the same index for expanded non-isbSxtNode children, then returns the next free offset. For
     * index 2 with children A (expanded, holding A1 and A2) and B, the rows become A=3, A1=4,
     * A2=5, B=6, and it returns 5.
     */
    private int insertNodes(int index, String parentId, int levelIndex){
        LinkedList<CameraNodeinfo> children = childNodes.get(parentId);
        if (children != null)
        {
            for (int i = 0; i < children.size(); i++)
            {
                CameraNodeinfo node = children.get(i);
                visibleNodes.add(index + levelIndex, node);
                levelIndex++;

                if (node.isbExpanded() && !node.isbSxtNode())
                {
                    levelIndex = insertNodes(index, node.getsNodeId(), levelIndex);
                }
            }
        }

        return levelIndex;
    }
}
